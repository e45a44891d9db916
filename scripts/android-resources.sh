#!/usr/bin/env bash
# Build step (called by Maven's antrun in generate-sources): unpacks the AAR libraries,
# puts their classes in target/aar-classes (test AARs in target/test-aar-classes),
# and runs aapt over the app's and the libraries' resources, giving the R classes
# and the resource package (target/resources.ap_) that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # $1 = folder of .aar files, $2 = class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
      done
    fi
  done
}
unpack "$target/aar/main" "$target/aar-classes"
unpack "$target/aar/test" "$target/test-aar-classes"

res_args=(-S "$base/src/main/res")
packages=com.solrofen.smokebeat
for aar in "$target"/aar/main/*.aar; do
  dir="$target/aar/x/$(basename "$aar" .aar)"
  # AndroidX AARs (needed by Play services classes) repeat the support library's resources under
  # new names; the support library's copies serve both, so only their R package is generated.
  case "$(basename "$aar")" in androidx.*) ;; *)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
