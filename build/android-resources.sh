#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and links the app's resources with
# every AAR's res/ through Debian's aapt, which writes R for the app and each library package.
# Usage: android-resources.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"

res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [[ -d $dir/res ]]; then
      # aapt v1 does not take these AAPT2 forms: rewrite the unpacked copy.
      find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
      # Layouts may use @id/x before the @+id/x that makes it: declare every id first.
      ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" 2>/dev/null | sed 's#@+id/##' | sort -u || true)
      if [[ -n $ids ]]; then
        mkdir -p "$dir/res/values"
        { echo '<resources>'; for id in $ids; do echo "<item type=\"id\" name=\"$id\"/>"; done; echo '</resources>'; } \
          > "$dir/res/values/declared_ids.xml"
      fi
    fi
  fi
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

apk=$target/resources.ap_
if [[ -f $apk ]] && [[ -z $(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$apk" | head -1) ]]; then
  exit 0
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$apk"
