/*
 * Turns payment status codes into Chinese display labels. Codes 1 to 8 each have their own label,
 * and any other value, such as 0, 9 or a negative number, gets the query-failed text.
 */
package payment;

public class PayStatusText {
    /**
     * Never returns null, since every branch assigns statusStr.
     */
    public static String getStatusText(int status) {
        String statusStr;
        if (status == 1) {
            statusStr = "未支付";
        } else if (status == 2) {
            statusStr = "支付中";
        } else if (status == 3) {
            statusStr = "第三方处理中";
        } else if (status == 4) {
            statusStr = "支付成功";
        } else if (status == 5) {
            statusStr = "到账成功";
        } else if (status == 6) {
            statusStr = "支付超时";
        } else if (status == 7) {
            statusStr = "支付失败";
        } else if (status == 8) {
            statusStr = "关闭支付";
        } else {
            statusStr = "查询失败";
        }
        return statusStr;
    }
}
