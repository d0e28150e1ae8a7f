// Stand-in for the Rokt placement SDK's server API (ad service; not served): a type only.
package com.raltetia.roktsdk.internal.api

interface RoktAPI
