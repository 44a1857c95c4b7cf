package app.database.query;

/**
 * Sort order for order by clause.
 */

public  enum SortOrder {
    /**
     * The lowercase names are appended to the order by text as is.
     */
    asc, // asc-> ascending
    desc // desc-> descending
}
