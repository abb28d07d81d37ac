#!/usr/bin/env bash
# Build step (process-classes): makes ARouter's route tables from the classes that carry @Route, with
# arouter-compiler's RouteProcessor as a device build runs it through kapt, and compiles them into
# target/classes. $1 is the compile class path.
set -euo pipefail
cd "$(dirname "$0")/.."
cp="$1:target/classes"
out=target/generated-sources/arouter
classes=$({ grep -rlE --include=*.kt --include=*.java '@([a-z.]+\.)?Route\(' src/main/java || true; } | while read -r f; do
  pkg=$(sed -n -E 's/^package ([A-Za-z0-9_.]+).*/\1/p' "$f" | head -1)
  awk '/Route\(/ { r = 1 } r && match($0, /class [A-Za-z0-9_]+/) { print substr($0, RSTART + 6, RLENGTH - 6); r = 0 }' "$f" \
    | sed "s/^/$pkg./"
done | while read -r c; do
  # only the classes in the build
  if [ -f "target/classes/${c//.//}.class" ]; then echo "$c"; fi
done)
rm -rf "$out" && mkdir -p "$out"
[ -n "$classes" ] || exit 0
javac -proc:only -processor com.alibaba.android.arouter.compiler.processor.RouteProcessor \
  -processorpath "$(ls target/arouter-processor/*.jar | paste -sd: -)" -AAROUTER_MODULE_NAME=app \
  -cp "$cp" -s "$out" $classes
javac -nowarn -proc:none -source 8 -target 8 -cp "$cp" -d target/classes $(find "$out" -name '*.java')
