package com.fenvolia.common.dialogs;

import java.util.ArrayList;

public class DialogSingleChoiceEntries extends ArrayList<DialogSingleChoiceEntry>{
	private static final long serialVersionUID = -3708064303650079052L;
	
}
