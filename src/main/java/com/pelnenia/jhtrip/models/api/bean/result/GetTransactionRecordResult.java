/*
 * Gson model for one page of transactions, bound to the server's capitalised Transactions and
 * TotalPage keys. The record, refund-query and transaction-query calls all share it.
 */
package com.pelnenia.jhtrip.models.api.bean.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelnenia.jhtrip.models.api.bean.Transaction;

import java.util.List;

/**
 * 流水列表，分页
 */
public class GetTransactionRecordResult {

    @Expose
    @SerializedName("Transactions")
    private List<Transaction> transactions;
    @Expose
    @SerializedName("TotalPage")
    private int totalPage;

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
