/*
 * Compiles the vertex and fragment shader sources from class resources, links them into one
 * program and returns its id. Any compile or link failure prints the GL log and ends the process
 * with status 1, so a caller only ever gets back a linked program.
 */
package net.talbenix.glui.display_lwjgl;

import java.nio.IntBuffer;

import net.talbenix.glui.system.utils.FileUtils;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

class ShaderUtil {
	
	private static final String shaderVPath = "vertex_shader.vert";
	private static final String shaderFPath = "fragment_shader.frag";
	
	static int initShader() {
		return new ShaderUtil().makeProgram();
	}
	
	private int makeProgram() {
		// シェーダーオブジェクトを作成する
		int shaderV = createShader(shaderVPath, GL20.GL_VERTEX_SHADER);	// 頂点シェーダオブジェクト作成
		int shaderF = createShader(shaderFPath, GL20.GL_FRAGMENT_SHADER);	// フラグメントシェーダオブジェクト作成
		
		// シェーダプログラムを作成・リンクする
		int program = GL20.glCreateProgram();
		GL20.glAttachShader(program, shaderV);	// シェーダオブジェクトの取り付け
		GL20.glAttachShader(program, shaderF);
		// Deleting right after attaching only marks the shaders; GL frees them once the program
		// they are attached to is deleted.
		GL20.glDeleteShader(shaderV);	// シェーダオブジェクトの削除
		GL20.glDeleteShader(shaderF);

		GL20.glLinkProgram(program);	// リンク

		// リンク結果のチェック
		IntBuffer error = BufferUtils.createIntBuffer(1);
		GL20.glGetProgramiv(program, GL20.GL_LINK_STATUS, error);
		if (error.get(0) != GL11.GL_TRUE) {
			System.out.println("ShaderProgramのリンクに失敗しました" + GL20.glGetProgramInfoLog(program));
			System.exit(1);
		}
		
		return program;
	}
	
	private int createShader(String path, int type) {
		int res = GL20.glCreateShader(type);
		// The paths resolve relative to this class's package on the classpath.
		String source = FileUtils.loadFromStream(getClass().getResourceAsStream(path));
		GL20.glShaderSource(res, source);
		GL20.glCompileShader(res);	// コンパイル
		
		// コンパイル結果のチェック
		IntBuffer error = BufferUtils.createIntBuffer(1);
		GL20.glGetShaderiv(res, GL20.GL_COMPILE_STATUS, error);
		if (error.get(0) != GL11.GL_TRUE) {
			System.out.println(path + "のコンパイルに失敗しました : " + GL20.glGetShaderInfoLog(res));
			System.exit(1);
		}
		
		return res;
	}
	
}
