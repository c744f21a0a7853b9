/*
 * Holds one word puzzle: an answer, a scrambled letter sample, a level and four image strings.
 * setData keeps each sample letter found in the answer in its place and shuffles the other letters
 * among their own positions.
 */
package com.evsadex.gmword;

import android.os.Build;

import java.util.ArrayList;
import java.util.Random;

public class WordPlay {
	@SuppressWarnings("unused")
	static final String TAG = "WordPlay";	
	private int level;
	private String answer;
	private String sample;
	private String[] image=new String[4];
	
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getSample() {
		return sample;
	}
	//샘플 생성
	public void setData(String answer,String sample) {
	    String alpha;
	    // The seed is a sum of Build string lengths, so it is fixed for a device build and the
	    // shuffle is repeatable there.
	    Random randomGenerator = new Random(getUuid());
	    ArrayList<String> aList = new ArrayList<String>();		    	   
	   
	    alpha="";
	    int count=sample.length();
	    for(int i=0;i<count;i++) {
	    	String alp = sample.substring(i, i+1);
	    	if(!answer.contains(alp)) { //정답이외의 것만 추가
	    		aList.add(alp);
	    	}
	    }      
	    //위치 변경
	    for(int i=0;i<count;i++){
	    	String alp = sample.substring(i, i+1);
      	   if(!answer.contains(alp)) { //정답이외의 것만 교체
     	      int index = randomGenerator.nextInt(aList.size());
     	      alp = aList.get(index);
     	      aList.remove(index);
     	   }
	       alpha += alp;
	   }
	  
	   this.answer = answer;		   
	   this.sample = alpha;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String[] getImage() {
		return image;
	}
	public void setImage(String[] image) {
		this.image = image;
	}

	int getUuid() {
		int num;
		num = Build.BOARD.length()
		+ Build.BRAND.length()
		+ Build.DEVICE.length()
		+ Build.HOST.length()
		+ Build.ID.length()
		+ Build.MODEL.length()						      
		+ Build.PRODUCT.length()
		+ Build.TAGS.length()
		+ Build.TYPE.length()
		+ Build.USER.length()
		;
		return num;
	}
}
