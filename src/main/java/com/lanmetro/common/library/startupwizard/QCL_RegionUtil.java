package com.lanmetro.common.library.startupwizard;

/**
 * The region store the start-up wizard, the settings and the update check name. Its whole logic
 * (preference file QBU_REGION_PROPERTY: selected region, first-launch mark) is the older
 * com.lanmetro.common.library.util.QCL_RegionUtil, whose static members it inherits.
 */
public class QCL_RegionUtil extends com.lanmetro.common.library.util.QCL_RegionUtil {
}
