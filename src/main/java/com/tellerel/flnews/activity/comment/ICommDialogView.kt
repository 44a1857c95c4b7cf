package com.tellerel.flnews.activity.comment

/**
 * A screen's side of the comment dialog: each method opens or closes the dialog of the screen's
 * CommDialogPresenter.
 */
interface ICommDialogView {
    fun showCommDialog()

    /**
     * Closes the dialog that showCommDialog opened.
     */
    fun dissmissCommDialog()
}
