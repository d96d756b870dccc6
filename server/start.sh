#!/bin/bash
# Starts the app's Parse server on this machine from nothing: the node packages, PostgreSQL with
# the app's role, database and PostGIS, then parse-server on localhost:1337 in the background.
set -e
cd "$(dirname "$0")"
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
curl -s http://localhost:1337/parse/health | grep -q ok && exit 0

pg_ctlcluster 15 main start > /dev/null 2>&1 || true
until pg_isready -q -h localhost; do sleep 1; done
sql() { runuser -u postgres -- psql -qtAX "$@"; }
sql -c "SELECT 1 FROM pg_roles WHERE rolname = 'torreren'" | grep -q 1 ||
    sql -c "CREATE ROLE torreren LOGIN SUPERUSER PASSWORD 'torreren'"
sql -c "SELECT 1 FROM pg_database WHERE datname = 'torreren'" | grep -q 1 ||
    sql -c "CREATE DATABASE torreren OWNER torreren"
sql -d torreren -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis"

nohup node index.js > parse-server.log 2>&1 &
for i in $(seq 60); do
    curl -s http://localhost:1337/parse/health | grep -q ok && exit 0
    sleep 1
done
cat parse-server.log
exit 1
