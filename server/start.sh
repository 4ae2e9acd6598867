#!/usr/bin/env bash
# Starts the app's servers on 127.0.0.1: PostgreSQL in a throwaway data directory, parse-server
# (port 1337) on it, and the stand-ins of stubs/servers (events 8090, tiles 8091).
# Then load the sample data with: python3 server/seed.py
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="${RUN_DIR:-/tmp/turismolecco-servers}"
pgbin="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
rm -rf "$run" && mkdir -p "$run/pgdata"
as_pg() { if [ "$(id -u)" = 0 ]; then chown -R postgres:postgres "$run"; su postgres -s /bin/bash -c "$*"; else bash -c "$*"; fi; }
as_pg "'$pgbin/initdb' -D '$run/pgdata' -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >'$run/initdb.log'"
as_pg "'$pgbin/pg_ctl' -D '$run/pgdata' -l '$run/postgres.log' -w -o \"-p 54329 -k '$run' -c listen_addresses=127.0.0.1\" start >/dev/null"
psql -q -h 127.0.0.1 -p 54329 -U postgres -c "create database parse"

cd "$here"
[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p "$run/files" && cd "$run"
nohup "$here/node_modules/.bin/parse-server" "$here/config.json" >"$run/parse-server.log" 2>&1 &
echo $! >"$run/parse-server.pid"
cd "$here/.."
nohup java stubs/servers/Stubs.java >"$run/stubs.log" 2>&1 &
echo $! >"$run/stubs.pid"
for i in $(seq 1 60); do
  if curl -sf http://127.0.0.1:1337/parse/health >/dev/null && curl -s -o /dev/null http://127.0.0.1:8091/; then
    echo "servers up (logs in $run)"; exit 0
  fi
  sleep 1
done
echo "servers did not start; see $run" >&2
exit 1
