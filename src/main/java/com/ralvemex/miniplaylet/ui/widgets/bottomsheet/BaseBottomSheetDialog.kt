package com.ralvemex.miniplaylet.ui.widgets.bottomsheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the app's bottom sheets; a subclass supplies its content in onCreateView.
 */
abstract class BaseBottomSheetDialog : BottomSheetDialogFragment()
