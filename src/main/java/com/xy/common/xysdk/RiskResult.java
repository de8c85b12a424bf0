/*
 * Plain holder for the decrypted risk-control answer; lastReq is sent back in later verification.
 */
package com.xy.common.xysdk;

/**
 * 风控接口解密后的结果。riskLevel："PASS"、"VERIFY"、"MOBILE_VERIFY"、"BIND_MOBILE_VERIFY"、
 * "REJECT"、"MOBILE_VERIFY_SUCCESS"。
 */
public class RiskResult {
    public String riskLevel;
    public String mobile;
    /** 验证时以 last_req 送回 */
    public String lastReq;
    public String message;
}
