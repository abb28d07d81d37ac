#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AAR dependencies into the class folders,
# rewrites the few AAR resources that Debian's aapt (v1) rejects, and makes R for every package the
# code imports plus target/resources.ap_ for Robolectric. Also builds the empty host libraries that
# XLog loads with System.loadLibrary (stubs/native).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of copied AARs, $2 class folder
  mkdir -p "$2"
  find "$1" -name '*.aar' | sort | while read -r aar; do
    d="${aar%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack "$T/aars" "$T/classes"
[ -d "$T/test-aars" ] && unpack "$T/test-aars" "$T/test-classes"

# aapt v1 rewrites
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
  -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
find "$T/aars" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# R packages: each AAR with resources, and every package whose R the code imports
packages="com.dz.module_base com.bridarex.graffiti com.example.hms_scan com.dz.library_jpush com.zh.module_home com.dz.module_work_order com.dz.module_lost_and_found
com.dz.module_release_management com.dz.library_dialog com.evlevia.module_customer_service
com.evlevia.module_equipment_management com.evlevia.module_storage_room com.evlevia.module_workcircle
com.evlevia.module_xiao_xing com.example.module_schedule com.luck.picture.lib"
res_args=(-S src/main/res)
for d in $(find "$T/aars" -mindepth 2 -maxdepth 3 -name AndroidManifest.xml -printf '%h\n' | sort); do
  # the support libraries are there for ARouter's classes only; their resources clash with androidx's
  case "$d" in *support-compat* | *support-fragment*) continue ;; esac
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages="$packages $(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
extra=$(echo $packages | tr ' ' '\n' | grep -v '^com.dz.dzwy$' | sort -u | paste -sd: -)
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

# empty host libraries for System.loadLibrary("c++_shared") and ("marsxlog")
mkdir -p "$T/native"
for lib in c++_shared marsxlog; do
  [ -f "$T/native/lib$lib.so" ] || gcc -shared -fPIC -o "$T/native/lib$lib.so" stubs/native/empty.c
done
