/*
 * Lists the product identifiers treated as flash models. isFlashModel scans them for an exact,
 * case-sensitive match, so "9843-AE2" gives true, while "9843-ae2" and null give false.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

public enum IbmSvcFlashModels {
    AE1_9840("9840-AE1"),
    AE1_9843("9843-AE1"),
    AE2_9840("9840-AE2"),
    AE2_9843("9843-AE2"),
    AE3_9840("9840-AE3"),
    AE3_9843("9843-AE3"),
    UF3_9843("9843-UF3");

    private String product;

    IbmSvcFlashModels(String product) {
        this.product = product;
    }

    public static boolean isFlashModel(String productMTM) {
        for (IbmSvcFlashModels flashModel : IbmSvcFlashModels.values()) {
            if (flashModel.product.equals(productMTM)) {
                return true;
            }
        }
        return false;
    }
}
