package com.tellerel.flnews.update

import android.app.Dialog
import android.content.Context

/**
 * The app-update dialog; DismissClickListener closes it.
 */
class UpdateDialog(context: Context) : Dialog(context)
