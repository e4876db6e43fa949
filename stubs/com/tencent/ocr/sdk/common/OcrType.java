// Stand-in for the Tencent OCR SDK's card types.
package com.tencent.ocr.sdk.common;

public enum OcrType {
    IDCardOCR_FRONT, IDCardOCR_BACK, BankCardOCR, DriverLicenseOCR_FRONT, DriverLicenseOCR_BACK,
    VehicleLicenseOCR_FRONT, VehicleLicenseOCR_BACK, IDCardOCR_HK18, IDCardOCR_HK03, BusinessCardOCR,
    VinOCR, LicensePlateOCR, GENERAL_VIN, Exit_Entry_HK_Macao_Card, MLID_PASSPORT
}
