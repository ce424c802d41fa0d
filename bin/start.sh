#!/usr/bin/env bash
# Starts the Telbetix IoT platform on this machine: RabbitMQ (with the management plugin) and ONE Payara Server domain
# (domain1) with the service WARs, each at its own context root. Installs what is missing first.
# Settings: etc/iot-configuration/ (the server runs with -Duser.home=<repo>).
# Log: target/payara5/glassfish/domains/domain1/logs/server.log.
# The domain's autodeploy folder deploys a plug-in WAR that iot-deployer puts there, and undeploys it when deleted;
# deployed plug-ins stay deployed across restarts. Stop with bin/stop.sh.
set -euo pipefail
REPO="$(cd "$(dirname "$0")/.." && pwd)"
PORT=8080 # the port of the URLs in etc/iot-configuration/ (the domain's http-listener-1)
PAYARA_VERSION=5.2022.5
PAYARA="$REPO/target/payara5"
DOMAIN="$PAYARA/glassfish/domains/domain1"
ASADMIN=(sh "$PAYARA/bin/asadmin")

# service WARs: <module>/target/<context root>.war, one line each
WARS=(
	iot-gateway/target/iot-gateway.war
	iot-logger/target/iot-logger.war
	iot-as400-adapter/target/iot-as400-adapter.war
	iot-a37-dispatcher/target/iot-a37-dispatcher.war
	iot-config-manager/target/iot-config-manager.war
	iot-telbetix-adapter/target/iot-telbetix-adapter.war
	iot-deployer/target/iot-deployer.war
	iot-service-a37/target/iot-service-a37.war
)

# RabbitMQ (installed and started if needed)
bash "$REPO/bin/rabbitmq.sh"

# Payara Server through Maven, unpacked under target/, with the JVM options of the services
if [ ! -f "$DOMAIN/config/domain.xml" ]; then
	mkdir -p "$REPO/target"
	(cd "$REPO/target" && mvn -B -q -N dependency:copy \
		-Dartifact=fish.payara.distributions:payara:$PAYARA_VERSION:zip -DoutputDirectory="$REPO/target" \
		&& jar xf payara-$PAYARA_VERSION.zip && rm payara-$PAYARA_VERSION.zip)
	# a 1 GB heap, -Duser.home=<repo> (etc/iot-configuration/), and more than the 5 request threads of domain1: the
	# services call each other over HTTP while they answer a request
	sed -i -e "s#<jvm-options>-Xmx512m</jvm-options>#<jvm-options>-Xmx1g</jvm-options><jvm-options>-Duser.home=$REPO</jvm-options>#" \
		-e 's#<thread-pool name="http-thread-pool"#<thread-pool name="http-thread-pool" max-thread-pool-size="200"#' \
		"$DOMAIN/config/domain.xml"
fi

# the WARs
for w in "${WARS[@]}"; do
	[ -f "$REPO/$w" ] || { (cd "$REPO" && mvn -B -q install -DskipTests); break; }
done

if "${ASADMIN[@]}" list-domains | grep -q "^domain1 running"; then
	echo "Payara Server already runs domain1; bin/stop.sh stops it" >&2
	exit 1
fi
# iot-deployer runs Maven (archetype:generate, package) from M2_HOME
export M2_HOME="${M2_HOME:-$(mvn -v | sed -n 's/^Maven home: //p')}"
echo "Starting Payara Server domain1 (log: $DOMAIN/logs/server.log)"
"${ASADMIN[@]}" start-domain domain1

# the service WARs, deployed when new or rebuilt (a copy of each deployed WAR is kept in $PAYARA/deployed); they start
# before the plug-ins at each start of the domain (deployment order 10, the plug-ins 100)
mkdir -p "$PAYARA/deployed"
restart=0
for w in "${WARS[@]}"; do
	copy="$PAYARA/deployed/$(basename "$w")"
	cmp -s "$REPO/$w" "$copy" && continue
	[ -f "$copy" ] && restart=1
	"${ASADMIN[@]}" deploy --force=true --deploymentorder 10 "$REPO/$w"
	cp "$REPO/$w" "$copy"
done
# a service redeployed over a running one: a restart starts everything anew, the plug-ins after the services (the
# domain is killed: the old service's threads can hold up a graceful stop)
if [ "$restart" = 1 ]; then
	kill -9 "$(cat "$DOMAIN/config/pid")"
	while "${ASADMIN[@]}" list-domains | grep -q "^domain1 running"; do sleep 1; done
	"${ASADMIN[@]}" start-domain domain1
fi

# wait until every service answers
for w in "${WARS[@]}"; do
	ctx="$(basename "$w" .war)"
	url="http://localhost:$PORT/$ctx"
	for i in $(seq 1 180); do
		code="$(curl -s -o /dev/null -w '%{http_code}' "$url/api/invoke" || true)"
		[ "$code" != 000 ] && [ "$code" != 404 ] && break
		sleep 1
	done
	[ "$code" != 000 ] && [ "$code" != 404 ] || { echo "$ctx does not answer, see $DOMAIN/logs/server.log" >&2; exit 1; }
	echo "$ctx answers on $url/api"
done
echo "RabbitMQ: amqp://rabbitmq:5672, management http://rabbitmq:15672 (guest/guest)"
echo "Payara Server log: $DOMAIN/logs/server.log; plug-in WARs: $DOMAIN/autodeploy/; log files of the services (iot-logger): $REPO/logs/"
