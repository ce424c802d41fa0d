#!/usr/bin/env bash
# Installs (Debian rabbitmq-server) and starts RabbitMQ with the management plugin, and maps the host name
# "rabbitmq" (the name the gateway uses) to 127.0.0.1. Does nothing that is already done. Used by bin/start.sh and .ci/run.
set -euo pipefail
SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
if ! command -v rabbitmq-server >/dev/null || ! command -v curl >/dev/null; then
	$SUDO apt-get update
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y rabbitmq-server curl
fi
$SUDO rabbitmq-plugins enable --offline rabbitmq_management >/dev/null
grep -qE '^[^#]*[[:space:]]rabbitmq([[:space:]]|$)' /etc/hosts || echo "127.0.0.1 rabbitmq" | $SUDO tee -a /etc/hosts >/dev/null
if ! $SUDO rabbitmqctl -q status >/dev/null 2>&1; then
	echo "Starting RabbitMQ"
	$SUDO rabbitmq-server -detached
fi
for i in $(seq 1 120); do
	curl -fsS -u guest:guest http://rabbitmq:15672/api/overview >/dev/null 2>&1 && exit 0
	sleep 1
done
echo "RabbitMQ management API does not answer on http://rabbitmq:15672" >&2
exit 1
