#!/bin/sh
# Builds the native stand-ins in stubs/native (one C file per library: lib<name>.so) for this JVM,
# so that the tree's own System.loadLibrary calls find them on java.library.path (pom.xml: surefire).
set -eu
: "${JAVA_HOME:?}" "${SRC_DIR:?}" "${OUT_DIR:?}"
mkdir -p "$OUT_DIR"
[ -d "$SRC_DIR" ] || exit 0
for src in "$SRC_DIR"/*.c; do
    [ -f "$src" ] || continue
    name=$(basename "$src" .c)
    gcc -shared -fPIC -O2 -I "$JAVA_HOME/include" -I "$JAVA_HOME/include/linux" \
        -o "$OUT_DIR/lib$name.so" "$src" -lm
done
