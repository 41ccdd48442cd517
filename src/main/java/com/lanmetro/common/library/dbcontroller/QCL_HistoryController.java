/*
 * Declares a class with no fields or methods, only the default constructor.
 */
package com.lanmetro.common.library.dbcontroller;

public class QCL_HistoryController {
}
