#!/usr/bin/env bash
# Starts (start) or stops (stop) a ZooKeeper server on 127.0.0.1:2181 in its own JVM: the org.apache.zookeeper
# server of the jar that the project's zkclient brings, with its data anew under /tmp/hollyhock-zookeeper.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
home=${ZOOKEEPER_DIR:-/tmp/hollyhock-zookeeper}
port=2181

stop() {
    if [ -f "$home/zookeeper.pid" ]; then
        kill "$(cat "$home/zookeeper.pid")" 2>/dev/null || true
        for _ in $(seq 1 50); do kill -0 "$(cat "$home/zookeeper.pid")" 2>/dev/null || break; sleep 0.2; done
        kill -9 "$(cat "$home/zookeeper.pid")" 2>/dev/null || true
        rm -f "$home/zookeeper.pid"
    fi
}

case "${1:-}" in
start)
    stop
    rm -rf "$home"
    mkdir -p "$home/data"
    mvn -B -q -f "$here/../pom.xml" dependency:build-classpath -Dmdep.outputFile="$home/classpath.txt" >/dev/null
    printf 'tickTime=2000\ndataDir=%s\nclientPort=%s\nclientPortAddress=127.0.0.1\n' "$home/data" "$port" > "$home/zoo.cfg"
    nohup java -Xmx128m -cp "$(cat "$home/classpath.txt")" org.apache.zookeeper.server.ZooKeeperServerMain \
        "$home/zoo.cfg" > "$home/zookeeper.out" 2>&1 &
    echo $! > "$home/zookeeper.pid"
    for _ in $(seq 1 150); do
        if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then exit 0; fi
        sleep 0.2
    done
    echo "ZooKeeper did not start: $(tail -20 "$home/zookeeper.out")" >&2
    exit 1
    ;;
stop)
    stop
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
