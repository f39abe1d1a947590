#!/usr/bin/env bash
# Prepares the Android parts that Maven can't: unzips the AARs, merges their classes into two jars,
# gathers the sources to compile (src/main/java less build/excluded-sources.txt, plus the stand-ins
# in stubs/), writes BuildConfig and runs aapt for R and the resources apk that Robolectric loads.
# Usage: android-prep.sh <basedir> <target dir> <app package>
set -euo pipefail
shopt -s nullglob
base=$1; target=$2; pkg=$3
aars=$target/aars
fw=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: unzip each once, fix what aapt v1 rejects, merge the classes.
merge_jar() { # <list of aar files> <out jar>
  local out=$2 tmp; tmp=$(mktemp -d)
  for f in $1; do
    local d=$aars/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$f" -d "$d"
      case "$d" in *refresh-*) # SmartRefreshLayout is published against the support library
        java -cp "$target/tools/*" "$base/build/Jetify.java" "$d/classes.jar" "$d/classes-x.jar"
        mv "$d/classes-x.jar" "$d/classes.jar";;
      esac
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")#$1$2#g; s#(<attr\s+name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        # aapt v1 can't read inline <aapt:attr> drawables: each becomes a still animated-vector.
        for x in $(grep -rl 'aapt:attr' "$d/res" || true); do
          printf '%s\n' '<animated-vector xmlns:android="http://schemas.android.com/apk/res/android" android:drawable="@drawable/design_ic_visibility" />' > "$x"
        done
      fi
    fi
    [ -f "$d/classes.jar" ] && (cd "$tmp" && unzip -qo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true)
    for l in "$d"/libs/*.jar; do [ -f "$l" ] && (cd "$tmp" && unzip -qo "$l" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true); done
  done
  rm -f "$out"; (cd "$tmp" && jar cf "$out" .); rm -rf "$tmp"
}
mkdir -p "$aars"
merge_jar "$(ls "$target"/aar-files/*.aar)" "$target/aar-classes.jar"
test_only=""
for f in "$target"/aar-files-test/*.aar; do [ -e "$target/aar-files/$(basename "$f")" ] || test_only="$test_only $f"; done
merge_jar "$test_only" "$target/aar-test-classes.jar"

# 2. Sources: the app's, less the files build/excluded-sources.txt lists, and the stand-ins of stubs/ (not the server).
src=$target/src-main
rm -rf "$src"; mkdir -p "$src"
excl=$(mktemp)
grep -v '^\s*#' "$base/build/excluded-sources.txt" | sed '/^\s*$/d; s#^#./com/ixterel/enterprises/#' > "$excl" || true
tar -C "$base/src/main/java" --exclude-from="$excl" -cf - . | tar -C "$src" -xf -
rm -f "$excl"
for d in "$base"/stubs/*/; do
  [ "$(basename "$d")" = server ] && continue
  tar -C "$d" --exclude=README.md -cf - . | tar -C "$src" -xf -
done

# 3. BuildConfig and R.
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen/${pkg//.//}"
cat > "$gen/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String REPOSITORIES = "2025_henan_shuncheng";
}
JAVA
res_args=(-S "$base/src/main/res")
extra=""
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && extra="$extra:$p"
  fi
done
extra=$(echo "${extra#:}" | tr ':' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -I "$fw" -J "$gen" --custom-package "$pkg" --extra-packages "$extra" \
  -F "$target/resources.ap_"
