package lv.lanribex.mobile.ui;

/**
 * Selects which list OrderInSlsFilesActivity shows; the choice follows the intent extra supplied.
 */
enum OrderInSlsFilesActivity$ACTIVITY_TYPE
{
	FILES,
	BILLS
};
