#!/usr/bin/env bash
# Fails when a resource id that aapt generated (arg 1) differs from the given R (arg 2).
set -eu
[ -f "$1" ] && [ -f "$2" ] || { echo "missing R: $1 $2"; exit 1; }
extract() { awk '/class [a-z_]+ *\{/ { match($0, /class [a-z_]+/); t = substr($0, RSTART + 6, RLENGTH - 6) }
  /public static final int [A-Za-z0-9_]+ *= *-?[0-9a-fx]+;/ { l = $0; sub(/.*int /, "", l); sub(/;.*/, "", l); gsub(/ /, "", l); print t "." l }' "$1" | sort; }
diff_out=$(comm -23 <(extract "$1") <(extract "$2"))
if [ -n "$diff_out" ]; then
  echo "Resource ids differ from the given R:"; echo "$diff_out"; exit 1
fi
