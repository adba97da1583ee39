package com.cyrorel.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class AccountList {

    private List<Account> list = new ArrayList<Account>();

    public AccountList() {
    }

    /**
     * Each element must be a JSON object, or JSONException is thrown.
     */
    public AccountList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new Account(array.getJSONObject(i).toString()));
        }
    }

    public List<Account> getAll() {
        return list;
    }

    public int length() {
        return list.size();
    }

    public void add(Account account) {
        list.add(account);
    }

    public void addFirst(Account account) {
        list.add(0, account);
    }

    /**
     * Removes by equals; Account does not override it, so only the same instance is removed.
     */
    public void remove(Account account) {
        list.remove(account);
    }

    /**
     * Does nothing on an empty list.
     */
    public void removeFirst() {
        if (!list.isEmpty()) {
            list.remove(0);
        }
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        for (Account account : list) {
            array.put(account.toJson());
        }
        return array.toString();
    }
}
