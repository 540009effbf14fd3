package payment;

public class PayStatusText {
    /**
     * Codes 1 to 8 map to payment states; any other code, including 0 and negatives, yields the
     * query-failed text.
     */
    public static String getStatusText(int status) {
        String statuStr;
        if (status == 1) {
            statuStr = "未支付";
        } else if (status == 2) {
            statuStr = "支付中";
        } else if (status == 3) {
            statuStr = "第三方处理中";
        } else if (status == 4) {
            statuStr = "支付成功";
        } else if (status == 5) {
            statuStr = "到账成功";
        } else if (status == 6) {
            statuStr = "支付超时";
        } else if (status == 7) {
            statuStr = "支付失败";
        } else if (status == 8) {
            statuStr = "关闭支付";
        } else {
            statuStr = "查询失败";
        }
        return statuStr;
    }
}
