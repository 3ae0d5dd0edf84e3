package com.melvovio.app.modules.social;

// Empty marker class; intentionally has no members.
class NewsModuleMarker {
}
