/*
 * Holds a SmartActionCallback as view, with no other state or behavior.
 */
package co.lorbemex.android

class ViewHolder(val view: SmartActionCallback)
