#!/usr/bin/env bash
# Stand-in update server of JScan's software update (de.bramezo.update.SoftwareUpdate): builds
# de.bramezo.scan of this project with the given version and publishes it into site/, the folder
# the update site is served from: site/bundles.properties (bundle name = version) and
# site/<bundle>_<version>.zip (the content of plugins/<bundle>_<version>/).
# Usage: stubs/update-site/publish.sh [version, default 1.0.1]
# Then point installed/update/update.settings at it: updateSite=file:<this folder>/site/
# (or serve it: python3 -m http.server -b 127.0.0.1 8765 -d site, updateSite=http://127.0.0.1:8765/)
set -euo pipefail
version="${1:-1.0.1}"
here="$(cd "$(dirname "$0")" && pwd)"
repo="$(cd "$here/../.." && pwd)"
cd "$repo"
mvn -q -B -DskipTests -Drevision="$version" -DbuildSuffix=-site -pl de.bramezo.scan -am package

site="$here/site"
work="$(mktemp -d)"
trap 'rm -rf "$work"' EXIT
mkdir -p "$site"
cp de.bramezo.scan/target-site/de.bramezo.scan.jar "$work/"
rm -f "$site/de.bramezo.scan_$version.zip"
jar --create --no-manifest --file "$site/de.bramezo.scan_$version.zip" -C "$work" .
touch "$site/bundles.properties"
sed -i '/^de\.bramezo\.scan=/d' "$site/bundles.properties"
echo "de.bramezo.scan=$version" >> "$site/bundles.properties"
echo "Published de.bramezo.scan $version: updateSite=file:$site/"
