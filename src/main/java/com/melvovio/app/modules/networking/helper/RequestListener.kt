/*
 * Empty marker interface that the listener and source contracts here extend.
 */
package com.melvovio.app.modules.networking.helper

interface RequestListener
