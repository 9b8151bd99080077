package rex.ibaselibrary.activity.wxpay

/**
 * What trade/order is asked to pay: bizType 1 an order's deposit, 3 a secret cargo's details;
 * bizId the offer or cargo.
 */
class PayReq {
    var bizType = 0
    var bizId = 0
}
