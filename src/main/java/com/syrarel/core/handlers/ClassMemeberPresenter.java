/*
 * Offers a click hook taking a Context and the clicked ClassMemberDTO.
 */
package com.syrarel.core.handlers;

import android.content.Context;

import com.syrarel.umooc.dto.ClassMemberDTO;

public class ClassMemeberPresenter {

    public void itemClicked(Context context, ClassMemberDTO classMemberDTO) {
    }

}
