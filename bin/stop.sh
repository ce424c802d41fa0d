#!/usr/bin/env bash
# Stops the Payara Micro started by bin/start.sh (RabbitMQ keeps running: rabbitmqctl stop stops it).
REPO="$(cd "$(dirname "$0")/.." && pwd)"
PIDFILE="$REPO/target/payara/payara.pid"
[ -f "$PIDFILE" ] || exit 0
PID="$(cat "$PIDFILE")"
if kill -0 "$PID" 2>/dev/null; then
	kill "$PID"
	for i in $(seq 1 30); do kill -0 "$PID" 2>/dev/null || break; sleep 1; done
	kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
fi
rm -f "$PIDFILE"
