/*
 * Runs a console demo of ShiftTool: when the static initialized flag is false, it first calls
 * shift with mode 0, then prints the result of mode-1 shift calls on five fixed longitude/latitude
 * pairs.
 */
package example;

import com.decarta.shifting.ShiftTool;

public class example01 {

	public static void main(String[] args) {
		//初始化接口
		if(!ShiftTool.initialized){
			print("initializing...");
			ShiftTool.shift(0, 121.32145, 31.12345, 0);
		}
		if(ShiftTool.initialized){
			print("initialized...");
		}
		// Each call passes longitude first and latitude second, and prints whatever string shift
		// returns.
		print(ShiftTool.shift(1, 121.47004, 31.23136, 0));
		print(ShiftTool.shift(1, 116.460000, 39.9200000, 0));
		print(ShiftTool.shift(1, 113.233, 23.166, 0));
		print(ShiftTool.shift(1, 104.060000, 30.6700000, 0));
		print(ShiftTool.shift(1, 87.6833300, 43.7666700, 0));
	}
	private static void print(String content){
		System.out.println(content);
	}
}
