#!/bin/sh
# The browser for the Selenium server, as "googlechrome <this script's absolute path>": Debian's Chromium,
# able to start as root on a closed network. Selenium passes the profile folder with literal quotes, so
# Chromium creates it under the current folder: a fresh temporary one.
cd "$(mktemp -d)" || exit 1
exec /usr/lib/chromium/chromium --no-sandbox --proxy-bypass-list='<-loopback>' --disable-gpu --disable-background-networking --disable-component-update --disable-sync --no-first-run "$@"
