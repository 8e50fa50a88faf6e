/*
 * Keeps a list of int values, each paired by position with a type code, and a cursor that starts
 * at 0 and moves one step at a time. The no-argument get() and getType() read the entry under the
 * cursor.
 */
package com.zalbera.cbt.activities;

import java.util.ArrayList;
import java.util.List;

class Index {
    private List<Integer>list=new ArrayList<>();
    private List<Integer>type=new ArrayList<>();
    private int index=0;
    void add(int value,int a_type){

        list.add(value);
        type.add(a_type);
    }
    int get(){
        return list.get(index);
    }
    int get(int position){
        return list.get(position);
    }
    /**
     * Returns false and leaves the cursor in place when it already sits on the last entry. The
     * caller can use the result to stop at the end.
     */
    boolean moveToNext(){
        if(index==list.size()-1){
            return false;
        }else {
            index++;
            return true;
        }
    }
    boolean moveToPrevious(){
        if(index==0){
            return false;
        }else {
            index--;
            return true;
        }
    }
    int getPosition(){
        return index;
    }

    int getSize(){
        return list.size();
    }

    int getType(int position){
        return type.get(position);
    }
    int getType(){
        return type.get(index);
    }
}
