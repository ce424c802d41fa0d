#!/usr/bin/env bash
# Starts the Telbetix IoT platform on this machine: RabbitMQ (with the management plugin) and ONE Payara Micro
# deploying the service WARs, each at its own context root. Installs what is missing first.
# Settings: etc/iot-configuration/ (the JVM runs with -Duser.home=<repo>). Logs: target/payara/payara.log.
# Stop with bin/stop.sh.
set -euo pipefail
REPO="$(cd "$(dirname "$0")/.." && pwd)"
PORT=8080 # the port of the URLs in etc/iot-configuration/
PAYARA_VERSION=5.2022.5
RUN="$REPO/target/payara"
PAYARA_JAR="$RUN/payara-micro-$PAYARA_VERSION.jar"

# service WARs: <module>/target/<context root>.war, one line each
WARS=(
	008_gateway/target/iot-gateway.war
	009_logger/target/iot-logger.war
	003_adapter/target/iot-as400-adapter.war
	002_dispatcher/target/iot-a37-dispatcher.war
	005_manager/target/iot-config-manager.war
	012_adapter/target/iot-telbetix-adapter.war
	006_deployer/target/iot-deployer.war
	011_a37/target/iot-service-a37.war
)

# RabbitMQ (installed and started if needed)
bash "$REPO/bin/rabbitmq.sh"

# Payara Micro through Maven
mkdir -p "$RUN"
if [ ! -f "$PAYARA_JAR" ]; then
	(cd "$RUN" && mvn -B -q -N dependency:copy -Dartifact=fish.payara.extras:payara-micro:$PAYARA_VERSION -DoutputDirectory="$RUN")
fi

# the WARs
for w in "${WARS[@]}"; do
	[ -f "$REPO/$w" ] || { (cd "$REPO" && mvn -B -q install -DskipTests); break; }
done

if [ -f "$RUN/payara.pid" ] && kill -0 "$(cat "$RUN/payara.pid")" 2>/dev/null; then
	echo "Payara Micro already runs (pid $(cat "$RUN/payara.pid")); bin/stop.sh stops it" >&2
	exit 1
fi
DEPLOY=()
for w in "${WARS[@]}"; do DEPLOY+=(--deploy "$REPO/$w"); done
# plug-in WARs that iot-deployer copied to iotMicroservice.deployPath (autodeploy, relative to $RUN): deployed last,
# they read their section from iot-config-manager
mkdir -p "$RUN/autodeploy"
for w in "$RUN"/autodeploy/*.war; do [ -f "$w" ] && DEPLOY+=(--deploy "$w"); done
# iot-deployer runs Maven (archetype:generate, package) from M2_HOME
export M2_HOME="${M2_HOME:-$(mvn -v | sed -n 's/^Maven home: //p')}"
echo "Starting Payara Micro (log: $RUN/payara.log)"
rm -rf "$RUN/root"
cd "$RUN"
setsid nohup java -Xms256m -Xmx1g -XX:MaxMetaspaceSize=512m \
	--add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.io=ALL-UNNAMED \
	--add-opens=java.base/java.util=ALL-UNNAMED --add-opens=java.base/sun.nio.ch=ALL-UNNAMED \
	--add-opens=java.management/sun.management=ALL-UNNAMED --add-opens=java.base/sun.net.www.protocol.jrt=ALL-UNNAMED \
	--add-opens=java.base/jdk.internal.loader=ALL-UNNAMED --add-opens=java.base/java.net=ALL-UNNAMED \
	--add-opens=java.naming/javax.naming.spi=ALL-UNNAMED --add-opens=java.rmi/sun.rmi.transport=ALL-UNNAMED \
	--add-opens=java.logging/java.util.logging=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED \
	-Duser.home="$REPO" \
	-jar "$PAYARA_JAR" --port "$PORT" --nocluster --rootdir "$RUN/root" "${DEPLOY[@]}" \
	> "$RUN/payara.log" 2>&1 < /dev/null &
echo $! > "$RUN/payara.pid"

# wait until every service answers
for w in "${WARS[@]}"; do
	ctx="$(basename "$w" .war)"
	url="http://localhost:$PORT/$ctx"
	for i in $(seq 1 180); do
		code="$(curl -s -o /dev/null -w '%{http_code}' "$url/api/invoke" || true)"
		[ "$code" != 000 ] && [ "$code" != 404 ] && break
		kill -0 "$(cat "$RUN/payara.pid")" 2>/dev/null || { echo "Payara Micro stopped, see $RUN/payara.log" >&2; exit 1; }
		sleep 1
	done
	[ "$code" != 000 ] && [ "$code" != 404 ] || { echo "$ctx does not answer, see $RUN/payara.log" >&2; exit 1; }
	echo "$ctx answers on $url/api"
done
echo "RabbitMQ: amqp://rabbitmq:5672, management http://rabbitmq:15672 (guest/guest)"
echo "Payara Micro log: $RUN/payara.log; log files of the services (iot-logger): $REPO/logs/"
