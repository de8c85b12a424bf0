/*
 * Reuses the parent's scrolling text page, naming only a different asset file.
 */
package my.alvinex.common.agreement;

/**
 * 显示随包附带的隐私政策全文（assets 里的文本）。
 */
public class PrivacyAgreementActivity extends UserAgreementActivity {

    @Override
    public String assetName() {
        return "privacy_agreement.txt";
    }
}
