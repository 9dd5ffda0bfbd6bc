#!/usr/bin/env bash
# Starts (start) or stops (stop) a six-node Redis Cluster on 127.0.0.1:7101-7106 for the CLUSTER client test.
set -euo pipefail
ports="7101 7102 7103 7104 7105 7106"
dir=${REDIS_CLUSTER_DIR:-/tmp/hollyhock-redis-cluster}

case "${1:-}" in
start)
    mkdir -p "$dir"
    for port in $ports; do
        redis-cli -h 127.0.0.1 -p "$port" shutdown nosave >/dev/null 2>&1 || true
    done
    rm -rf "${dir:?}"/*
    for port in $ports; do
        mkdir -p "$dir/$port"
        redis-server --daemonize yes --bind 127.0.0.1 --port "$port" --dir "$dir/$port" \
            --cluster-enabled yes --cluster-config-file "nodes-$port.conf" --save "" --appendonly no \
            --logfile "$dir/$port/redis.log"
    done
    for port in $ports; do
        until redis-cli -h 127.0.0.1 -p "$port" ping >/dev/null 2>&1; do sleep 0.2; done
    done
    nodes=""
    for port in $ports; do nodes="$nodes 127.0.0.1:$port"; done
    # shellcheck disable=SC2086
    redis-cli --cluster create $nodes --cluster-replicas 1 --cluster-yes >/dev/null
    until redis-cli -h 127.0.0.1 -p 7101 cluster info | grep -q "cluster_state:ok"; do sleep 0.2; done
    ;;
stop)
    for port in $ports; do
        redis-cli -h 127.0.0.1 -p "$port" shutdown nosave >/dev/null 2>&1 || true
    done
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
