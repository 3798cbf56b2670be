#!/usr/bin/env bash
# Stand-in for the app's download server: python3's http.server serves stubs/files on 127.0.0.1:8765, the port that download_external names.
cd "$(dirname "$0")/files" && exec python3 -m http.server "${PORT:-8765}" --bind 127.0.0.1
