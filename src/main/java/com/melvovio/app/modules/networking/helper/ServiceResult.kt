/*
 * Pairs a response code string with an untyped payload that handleResult reads.
 */
package com.melvovio.app.modules.networking.helper

class ServiceResult(val response: String, val output: Any)
