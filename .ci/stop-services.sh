#!/usr/bin/env bash
# Stops what .ci/start-services.sh started, by the pid files in /tmp/zw-services.
S=/tmp/zw-services
stop_pid() { local f=$1 p; [ -f "$f" ] || return 0; p=$(cat "$f")
  if kill -0 "$p" 2>/dev/null; then kill "$p"; for _ in $(seq 1 120); do kill -0 "$p" 2>/dev/null || break; sleep 0.25; done; fi
  kill -0 "$p" 2>/dev/null && kill -9 "$p"; rm -f "$f"; }
stop_pid "$S/gould.pid"; stop_pid "$S/kafka/kafka.pid"; stop_pid "$S/mariadb.pid"; stop_pid "$S/redis/redis.pid"
