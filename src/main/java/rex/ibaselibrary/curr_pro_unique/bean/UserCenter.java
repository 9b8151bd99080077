/*
 * Holds a user's account summary: profile text, rates, money amounts, counters and several status
 * flags. Money is kept as ints. getBalanceYuan and getDepositYuan pass those ints through
 * MoneyUtils.to2fYuan for display, while getBalance and getDeposit return the same values widened
 * to double.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import rex.ibaselibrary.utils.MoneyUtils;

public class UserCenter {

    private String name;

    private String nickname;

    private String head;

    private double praiseRate;

    private int balance;

    private int deposit;

    private int point;

    private int cargoCount;

    private double successRate;

    private int transitCount;

    /**
     * Public counters with no accessors; callers read and write them directly.
     */
    public int doingTransitCount;

    public int todoDepartCount;
    public int todoConfirmCount;
    public int todoPayCount;
    public int todoCommentCount;

    private int driverLicenceYear;

    public int receiveCargoPush;

    public String route;

    public int corpStatus;
    public int idCardStatus;
    public int driverStatus;

    public int phoneViewLimit;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public double getPraiseRate() {
        return praiseRate;
    }

    public void setPraiseRate(double praiseRate) {
        this.praiseRate = praiseRate;
    }

    /**
     * Returns the int balance widened to double with no scaling, so 1234 comes back as 1234.0.
     */
    public double getBalance() {
        return balance;
    }


    /**
     * Formats the same int field that getBalance returns, so the two always reflect one stored
     * value.
     */
    public String getBalanceYuan() {
        return MoneyUtils.to2fYuan(balance);
    }


    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Same widening as getBalance: the stored int is returned with its value unchanged.
     */
    public double getDeposit() {
        return deposit;
    }


    public String getDepositYuan() {
        return MoneyUtils.to2fYuan(deposit);
    }


    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getCargoCount() {
        return cargoCount;
    }

    public void setCargoCount(int cargoCount) {
        this.cargoCount = cargoCount;
    }

    public double getSuccessRate() {
        return successRate;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public int getTransitCount() {
        return transitCount;
    }

    public void setTransitCount(int transitCount) {
        this.transitCount = transitCount;
    }

    public int getDriverLicenceYear() {
        return driverLicenceYear;
    }

    public void setDriverLicenceYear(int driverLicenceYear) {
        this.driverLicenceYear = driverLicenceYear;
    }
}
