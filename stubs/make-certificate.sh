#!/usr/bin/env bash
# Makes the TLS key of the stand-in server (stubs/server, StubServer) and a trust store holding its
# certificate, once: target/stub-server/keystore.p12 and truststore.jks, both with password changeit.
# Run at build time; does nothing when the key store is already there.
set -euo pipefail
cd "$(dirname "$0")/.."
d=target/stub-server
if [ -f "$d/keystore.p12" ] && [ -f "$d/truststore.jks" ]; then
    exit 0
fi
mkdir -p "$d"
rm -f "$d/keystore.p12" "$d/truststore.jks" "$d/stub-server.crt"
keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=downloads.example \
    -ext SAN=dns:downloads.example,dns:exam.example,dns:q2.qlogo.cn,dns:users.qzone.qq.com,dns:localhost \
    -storetype PKCS12 -keystore "$d/keystore.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub-server -storetype PKCS12 -keystore "$d/keystore.p12" \
    -storepass changeit -file "$d/stub-server.crt"
keytool -importcert -noprompt -alias stub-server -file "$d/stub-server.crt" \
    -storetype JKS -keystore "$d/truststore.jks" -storepass changeit
