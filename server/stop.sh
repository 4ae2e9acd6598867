#!/usr/bin/env bash
# Stops what start.sh started and removes its data directory.
run="${RUN_DIR:-/tmp/turismolecco-servers}"
pgbin="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
for p in parse-server stubs; do
  [ -f "$run/$p.pid" ] && kill "$(cat "$run/$p.pid")" 2>/dev/null
done
if [ -d "$run/pgdata" ]; then
  if [ "$(id -u)" = 0 ]; then su postgres -s /bin/bash -c "'$pgbin/pg_ctl' -D '$run/pgdata' -m fast -w stop" >/dev/null
  else "$pgbin/pg_ctl" -D "$run/pgdata" -m fast -w stop >/dev/null; fi
fi
rm -rf "$run"
exit 0
