/*
 * Declares an empty class with no body, members or supertype.
 */
package com.ixterel.enterprises.mvp.ui.fragment

class DragDetailsFragment
