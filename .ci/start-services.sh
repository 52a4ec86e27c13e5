#!/usr/bin/env bash
# Installs (when missing) and starts the services the server and its tests use, all on
# 127.0.0.1: Redis 6379, MariaDB 3306 (zw_protocol, user zw / zw), Kafka 9092 (KRaft) and
# the AMap location stand-in 18080. Safe to re-run: what already answers is left alone.
# Logs and pid files: /tmp/zw-services (stop with .ci/stop-services.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
S=/tmp/zw-services K=/tmp/zw-services/kafka
mkdir -p "$S/redis" "$K"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
# wait_for TRIES CMD...: retries CMD every 0.25 s
wait_for() { local n=$1; shift; for _ in $(seq 1 "$n"); do "$@" && return 0; sleep 0.25; done; "$@"; }
fail() { echo "$1 did not start; end of $2:" >&2; tail -50 "$2" >&2; exit 1; }
# listening PORT PIDFILE LOG: true once PORT answers; stops the script if the process died
listening() { port_open "$1" || { kill -0 "$(cat "$2")" 2>/dev/null || fail "port $1" "$3"; false; }; }

install_packages() {
  local missing=() p
  for p in redis-server mariadb-server mariadb-client kcat netcat-openbsd; do
    dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'ok installed' || missing+=("$p")
  done
  [ ${#missing[@]} -eq 0 ] && return
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q && apt-get install -y -q "${missing[@]}"
}

redis_up() { redis-cli -h 127.0.0.1 -p 6379 ping 2>/dev/null | grep -q PONG; }
start_redis() {
  redis_up && return            # --daemonize yes exits 0 even when the port is taken
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --pidfile "$S/redis/redis.pid" \
    --logfile "$S/redis/redis.log" --dir "$S/redis" --save '' --appendonly no
  wait_for 50 redis_up || fail redis "$S/redis/redis.log"
}

mariadb_up() { mariadb-admin --protocol=tcp -h127.0.0.1 -P3306 ping >/dev/null 2>&1; }
start_mariadb() {
  if ! mariadb_up; then
    install -d -o mysql -g mysql -m 0755 /run/mysqld   # the socket must be in a mysql-owned dir
    if [ ! -d /var/lib/mysql/mysql ]; then
      install -d -o mysql -g mysql -m 0755 /var/lib/mysql
      mariadb-install-db --user=mysql --datadir=/var/lib/mysql --auth-root-authentication-method=socket \
        --skip-test-db >"$S/mariadb-install-db.log" 2>&1
    fi
    touch "$S/mariadb.err"; chown mysql:mysql "$S/mariadb.err"   # else mysql cannot write it
    # mariadbd directly: mysqld_safe sends the errors to syslog, and none runs here
    nohup mariadbd --user=mysql --datadir=/var/lib/mysql --bind-address=127.0.0.1 --port=3306 \
      --socket=/run/mysqld/mysqld.sock --log-error="$S/mariadb.err" >/dev/null 2>&1 </dev/null &
    echo $! >"$S/mariadb.pid"
    wait_for 120 mariadb_up || fail mariadb "$S/mariadb.err"
  fi
  mariadb -uroot --protocol=socket <<'SQL'
CREATE DATABASE IF NOT EXISTS zw_protocol;
CREATE USER IF NOT EXISTS 'zw'@'127.0.0.1' IDENTIFIED BY 'zw';
CREATE USER IF NOT EXISTS 'zw'@'localhost' IDENTIFIED BY 'zw';
GRANT ALL PRIVILEGES ON zw_protocol.* TO 'zw'@'127.0.0.1';
GRANT ALL PRIVILEGES ON zw_protocol.* TO 'zw'@'localhost';
SQL
}

kafka_ready() { kcat -b 127.0.0.1:9092 -L -m 2 2>/dev/null | grep -q 'broker 1 at'; }
start_kafka() {
  port_open 9092 && return
  cp .ci/kafka/pom.xml .ci/kafka/server.properties .ci/kafka/log4j.properties "$K/"
  [ -f "$K/lib/kafka_2.13-3.7.2.jar" ] || mvn -B -q -f "$K/pom.xml" \
    dependency:copy-dependencies -DoutputDirectory="$K/lib" -DincludeScope=runtime
  local log=-Dlog4j.configuration=file:$K/log4j.properties id
  rm -rf "$(sed -n 's/^log.dirs=//p' "$K/server.properties")"       # fresh, empty broker
  id=$(java "$log" -cp "$K/lib/*" kafka.tools.StorageTool random-uuid | tail -n1)
  java "$log" -cp "$K/lib/*" kafka.tools.StorageTool format -t "$id" -c "$K/server.properties" \
    --ignore-formatted >"$K/format.log" 2>&1 || fail kafka-format "$K/format.log"
  nohup java -Xms256m -Xmx1g "$log" -cp "$K/lib/*" kafka.Kafka "$K/server.properties" \
    >"$K/kafka.log" 2>&1 </dev/null &
  echo $! >"$K/kafka.pid"
  wait_for 240 listening 9092 "$K/kafka.pid" "$K/kafka.log" || fail kafka "$K/kafka.log"
  wait_for 120 kafka_ready || fail kafka "$K/kafka.log"
}

start_gould() {
  port_open 18080 && return
  nohup java stubs/gould/GouldStub.java 18080 stubs/gould/cells.txt >"$S/gould.log" 2>&1 </dev/null &
  echo $! >"$S/gould.pid"
  wait_for 240 listening 18080 "$S/gould.pid" "$S/gould.log" || fail gould-stub "$S/gould.log"
}

install_packages
start_redis
start_mariadb
start_kafka
start_gould
echo "services up: redis 6379, mariadb 3306, kafka 9092, gould stand-in 18080 (logs in $S)"
