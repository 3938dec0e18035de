#!/usr/bin/env bash
# Starts a throwaway PostgreSQL server (UTF8, trust authentication, localhost only, on a port of
# its own), runs `mvn -B package` with the tests against it, and stops the server whatever the
# result. The tests find the server through TORRAVO_TEST_PORT.
set -u
cd "$(dirname "$0")/.."
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
PATH="${bin:+$bin:}$PATH"
export TORRAVO_TEST_PORT=${TORRAVO_TEST_PORT:-55432}
dir=$(mktemp -d)
as_owner=()
if [ "$(id -u)" = 0 ]; then
  chown postgres "$dir"
  as_owner=(runuser -u postgres --)
fi
stop() {
  "${as_owner[@]}" pg_ctl -D "$dir/data" -m fast -w stop >/dev/null 2>&1
  rm -rf "$dir"
}
trap stop EXIT
"${as_owner[@]}" initdb -D "$dir/data" -U postgres -E UTF8 --no-locale -A trust >/dev/null || exit 1
"${as_owner[@]}" pg_ctl -D "$dir/data" -l "$dir/server.log" -w \
  -o "-c listen_addresses=localhost -p $TORRAVO_TEST_PORT -k $dir" start || { cat "$dir/server.log"; exit 1; }
mvn -B package "$@"
