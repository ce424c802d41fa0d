#!/usr/bin/env bash
# Stops the Payara Server domain started by bin/start.sh (RabbitMQ keeps running: rabbitmqctl stop stops it).
# A domain that does not stop within a minute is killed.
REPO="$(cd "$(dirname "$0")/.." && pwd)"
ASADMIN="$REPO/target/payara5/bin/asadmin"
[ -f "$ASADMIN" ] || exit 0
sh "$ASADMIN" list-domains | grep -q "^domain1 running" || exit 0
sh "$ASADMIN" stop-domain domain1 || kill -9 "$(cat "$REPO/target/payara5/glassfish/domains/domain1/config/pid")"
