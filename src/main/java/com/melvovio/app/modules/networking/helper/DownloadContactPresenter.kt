package com.melvovio.app.modules.networking.helper

/**
 * This is the screen contract of the contact download (badge contact exchange) screen; the view
 * model holds it weakly and drops it when the screen stops.
 */
interface DownloadContactPresenter
