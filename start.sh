#!/usr/bin/env bash
# Starts a program of this project under Robolectric with the stand-ins it needs, as processes on loopback.
#   ./start.sh            the resident app (its launcher), against the community stand-in
#   ./start.sh wallet     the wallet SDK as a host starts it (BrasadexPayMain, usrMap 13800000001), against the wallet gateway stand-in
#   ./start.sh sporch     the smart-home part (its own launcher, sporch.RegisterAct), against the home-gateway stand-in on 127.0.0.1:49000
# It prints the texts of the screen the launcher opens and saves a PNG of it under target/.
set -euo pipefail
cd "$(dirname "$0")"
what=${1:-resident}
mvn -q -B test-compile
pids=()
trap 'kill ${pids[@]} 2>/dev/null || true' EXIT
serve() { # main class, port
  mvn -q -B exec:java -Dexec.classpathScope=test -Dexec.mainClass="$1" -Dexec.args="$2" & pids+=($!)
  for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/$2) 2>/dev/null && return; sleep 1; done
  echo "stand-in $1 did not start" >&2; exit 1
}
case "$what" in
  resident)
    serve stub.community.CommunityServer 18080
    mvn -q -B surefire:test -Dtest=StartResident -Dsurefire.failIfNoSpecifiedTests=false \
      -Dlido.server=http://127.0.0.1:18080 -Dstart.activity=SplashAct ;;
  wallet)
    serve stub.wallet.WalletGateway 18090
    mvn -q -B surefire:test -Dtest=WalletStart -Dsurefire.failIfNoSpecifiedTests=false \
      -Dlido.payServer=http://127.0.0.1:18090 ;;
  sporch)
    serve stub.gateway.HomeGateway 49000
    mvn -q -B surefire:test -Dtest=StartResident -Dsurefire.failIfNoSpecifiedTests=false \
      -Dstart.activity=sporch.RegisterAct ;;
  *) echo "usage: $0 [resident|wallet|sporch]" >&2; exit 2 ;;
esac
