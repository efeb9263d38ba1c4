#!/usr/bin/env bash
# Android resource step of a plain Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in the generate-sources phase, after
# maven-dependency-plugin:build-classpath has written the lists of AAR files.
#
#   0. copies the files listed in build-tools/sources/*.txt (paths under src/main/java) into
#      target/build-src, the one source folder that kotlinc and javac compile (with stubs/sdk and R);
#   1. extracts every AAR (Maven puts none on a class path) into target/aar/{main,test}/<name>/
#      and unzips its classes.jar (+ libs/*.jar) into target/classes or target/test-classes;
#   2. runs Debian's aapt (v1) once: R.java for the app package, for every library package that
#      has resources and for every other package whose R the listed sources read (all with the
#      same ids), and the resource APK (binary resources.arsc + binary manifest) that Robolectric loads.
#
# usage: android-res.sh BASEDIR BUILDDIR CLASSES TEST_CLASSES
# environment: AAPT (default: aapt), ANDROID_JAR (default: Debian's framework-res.apk, API 29),
#              SOURCES (default: the lists; report.sh sets it to every file of the tree)
set -euo pipefail

basedir=$1 builddir=$2 classes=$3 test_classes=$4
aapt=${AAPT:-aapt}
android_jar=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}

need() { command -v "$1" >/dev/null 2>&1 || { echo "android-res.sh: '$1' not found: apt-get install $2" >&2; exit 1; }; }
need "$aapt" "aapt android-framework-res"
need unzip unzip
[ -f "$android_jar" ] || { echo "android-res.sh: $android_jar missing: apt-get install android-framework-res" >&2; exit 1; }

# 0. the listed sources
src=$basedir/src/main/java
build_src=$builddir/build-src
rm -rf "$build_src" && mkdir -p "$build_src"
if [ -n "${SOURCES:-}" ]; then
  listed=$SOURCES
else
  listed=$builddir/sources.txt
  cat "$basedir"/build-tools/sources/*.txt 2>/dev/null | sed -e 's/#.*//' -e 's/[[:space:]]*$//' | awk 'NF' | sort -u > "$listed"
fi
(cd "$src" && tr '\n' '\0' < "$listed" | xargs -0 -r cp --parents -t "$build_src")
echo "android-res.sh: $(wc -l < "$listed") listed sources"

# AAR resources are written for aapt2; two of its liberties stop aapt v1:
#  - <id name="x"/> (lifecycle 2.3+, savedstate 1.1+): aapt v1 wants <item type="id" name="x"/>
#  - a format on a framework attr in a styleable, <attr format="dimension" name="android:translationX"/>
#    (constraintlayout 2.1): aapt v1 says "already defined"; the framework's own format applies anyway
#  - a layout naming an id before the view that declares it (material 1.4): aapt v1 wants "@+id/"
stamp="aapt2_to_aapt1 v2"
aapt2_to_aapt1() {
  local f
  for f in "$1"/res/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      "$f"
  done
  for f in "$1"/res/layout*/*.xml; do
    [ -f "$f" ] && sed -i -E 's#"@id/#"@+id/#g' "$f"
  done
  return 0
}

# extract_aars LISTFILE DESTDIR CLASSESDIR: LISTFILE is the ':'-separated list of .aar files written by
# dependency:build-classpath, in Maven's resolution order (a library before its own dependencies).
# Writes the extracted directories, in that order, to DESTDIR/order.txt.
extract_aars() {
  local list=$1 dest=$2 classes_dir=$3 aar name dir jar
  mkdir -p "$dest" "$classes_dir"
  : > "$dest/order.txt"
  [ -s "$list" ] || return 0
  local aars
  IFS=: read -r -a aars < "$list" || true   # false at EOF: the file has no final newline
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$dest/$name
    # unpacked once; again when the .aar is newer or the rewrite rules changed (bump the stamp)
    if [ "$(cat "$dir/.extracted" 2>/dev/null)" != "$stamp" ] || [ "$aar" -nt "$dir/.extracted" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      aapt2_to_aapt1 "$dir"
      echo "$stamp" > "$dir/.extracted"
    fi
    # the AAR's classes (and any jars it bundles) go straight into the output folder,
    # which is on the compile class path (javac, kotlinc) and on the test class path (surefire)
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes_dir"; fi
    done
    rm -f "$classes_dir"/META-INF/*.SF "$classes_dir"/META-INF/*.RSA "$classes_dir"/META-INF/*.DSA   # signatures of single jars
    echo "$dir" >> "$dest/order.txt"
  done
}

aar_root=$builddir/aar
extract_aars "$aar_root/main.txt" "$aar_root/main" "$classes"
extract_aars "$aar_root/test.txt" "$aar_root/test" "$test_classes"
# SmartRefreshLayout's AARs (io.github.scwang90) and Tinker's (com.tencent.tinker) are compiled against
# the old support library: point their class files at the androidx classes served here, as Gradle's
# Jetifier would
java "$basedir/build-tools/Jetify.java" "$classes" com/scwang/smart com/tencent/tinker
mapfile -t main_aars < "$aar_root/main/order.txt"
mapfile -t test_aars < "$aar_root/test/order.txt"

# -S order = priority: the app's res first, then the libraries in resolution order. aapt v1 treats
# every -S after the first as an overlay; --auto-add-overlay lets overlays add new resources.
res_args=(-S "$basedir/src/main/res")
packages=()
for dir in "${main_aars[@]}"; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  # a library needs its own R class (androidx.appcompat.R, ...) when it declares resources
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
# the app's code reads R from several packages: all of them mean the app's own resources.
# Those are the packages it imports R from or names R in, and the packages of files that read R unimported.
mapfile -t app_packages < <(
  cd "$build_src" && {
    grep -rhE '^import [A-Za-z0-9_.]+\.R(\.[A-Za-z_*]+)*;?[[:space:]]*$' . | sed -E 's/^import ([A-Za-z0-9_.]+)\.R(\.[A-Za-z_*]+)*;?[[:space:]]*$/\1/'
    grep -rhoE '\b[a-z][a-z0-9_]*(\.[a-z][a-z0-9_]*)+\.R\.[a-z]+\.' . | sed -E 's/\.R\.[a-z]+\.$//'
    grep -rlE '(^|[^.A-Za-z0-9_])R\.[a-z]+\.' . | xargs -r grep -LE '^import [A-Za-z0-9_.]+\.R(\.[A-Za-z_*]+)*;?[[:space:]]*$' \
      | xargs -r sed -n -E 's/^package ([A-Za-z0-9_.]+);?.*$/\1/p'
  } | sort -u
)
packages+=("${app_packages[@]}")
app_package=$(grep -o 'package="[^"]*"' "$basedir/src/main/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
extra=$(printf '%s\n' "${packages[@]}" | awk -v app="$app_package" 'NF && $0 != app && !seen[$0]++' | paste -sd: -)
extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")

asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args=(-A "$basedir/src/main/assets")

gen=$builddir/generated-sources/aapt
out=$builddir/aapt
rm -rf "$gen" && mkdir -p "$gen" "$out"

"$aapt" package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$android_jar" \
  "${res_args[@]}" "${asset_args[@]}" \
  "${extra_args[@]}" \
  -J "$gen" \
  --output-text-symbols "$out" \
  -F "$out/resources.ap_"

echo "android-res.sh: $(( ${#res_args[@]} / 2 )) res folders, R classes for $app_package + ${extra//:/ }"
echo "android-res.sh: test AARs on the test class path: ${#test_aars[@]}"
