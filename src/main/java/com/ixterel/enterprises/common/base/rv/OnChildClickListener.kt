package com.ixterel.enterprises.common.base.rv

/**
 * Listener for clicks on child views inside an RvBaseAdapter item; the adapter only stores it.
 */
interface OnChildClickListener
