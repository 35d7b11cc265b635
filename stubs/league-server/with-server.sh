#!/usr/bin/env bash
# Starts the league-server stand-in (LeagueServer.java, data.xml) on 127.0.0.1:443 with a
# self-signed certificate for myfantasyleague.com and *.myfantasyleague.com, runs the given
# command, then stops the server. The app's JVM reaches it through the setting in pom.xml
# (jdk.net.hosts.file=hosts, javax.net.ssl.trustStore=keystore.p12).
set -e
here=$(cd "$(dirname "$0")" && pwd)
store="$here/keystore.p12"
if [ ! -f "$store" ]; then
    keytool -genkeypair -alias league-server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=myfantasyleague.com -ext SAN=dns:myfantasyleague.com,dns:*.myfantasyleague.com \
        -storetype PKCS12 -keystore "$store" -storepass changeit -keypass changeit >/dev/null 2>&1
fi
log="$here/server.log"
java "$here/LeagueServer.java" "$here/data.xml" "$store" changeit >"$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 120); do
    grep -q listening "$log" && break
    kill -0 $server 2>/dev/null || { cat "$log"; exit 1; }
    sleep 0.5
done
"$@"
