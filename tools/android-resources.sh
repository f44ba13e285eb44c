#!/usr/bin/env bash
# Builds what the Android Gradle plugin would: unpacks the support AARs, puts their classes on the
# class path (target/classes, target/test-classes for test AARs) and runs Debian's aapt to write R.java
# for the app and for each library package, plus the resource apk Robolectric loads.
# Args: manifest res assets aar-dir test-aar-dir classes-dir test-classes-dir r-dir apk framework-res
set -euo pipefail
manifest=$1 res=$2 assets=$3 aar=$4 testaar=$5 classes=$6 testclasses=$7 rdir=$8 apk=$9 framework=${10}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

unpack() { # $1 archive, $2 destination
  mkdir -p "$2"
  unzip -qo "$1" -d "$2"
}

extract_classes() { # $1 aar folder, $2 class output
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unpack "$jar" "$2"
    rm -rf "$2/META-INF"
  done
}

sources=() packages=()
for pair in "$aar:$classes" "$testaar:$testclasses"; do
  dir=${pair%%:*} out=${pair#*:}
  [ -d "$dir" ] || continue
  for f in "$dir"/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; unpack "$f" "$d"; touch "$d"; fi
    extract_classes "$d" "$out"
    [ "$dir" = "$aar" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then sources+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
assetargs=()
if [ -d "$assets" ]; then assetargs=(-A "$assets"); fi

tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$(dirname "$apk")" "$rdir"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" "${sources[@]}" "${assetargs[@]}" \
  -I "$framework" "${extra[@]}" -J "$tmp" -F "$apk"

# Only rewrite changed R files, so an unchanged rebuild compiles nothing.
(cd "$tmp" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$tmp/$f" "$rdir/$f"; then mkdir -p "$(dirname "$rdir/$f")"; cp "$tmp/$f" "$rdir/$f"; fi
done
