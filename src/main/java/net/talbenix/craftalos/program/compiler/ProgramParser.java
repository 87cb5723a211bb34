/*
 * Builds a syntax tree from tokens by recursive descent following the grammar comment below, with
 * one method per rule and precedence rising from assignment down to term. parse fills a TopNode
 * with includes, functions and variable declarations and requires their semicolons. parseCopy
 * reads any statement form in sequence, treats semicolons as optional and gives outer nodes a null
 * parent. Every method reads from the shared cursor in Parser, and node positions come from tokens
 * just consumed. Operators at one level combine left to right, except assignment, which nests to
 * the right.
 */
package net.talbenix.craftalos.program.compiler;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.program.node.AddNode;
import net.talbenix.craftalos.program.node.AndNode;
import net.talbenix.craftalos.program.node.AryDecNode;
import net.talbenix.craftalos.program.node.AryNode;
import net.talbenix.craftalos.program.node.BlockNode;
import net.talbenix.craftalos.program.node.DivNode;
import net.talbenix.craftalos.program.node.EqNode;
import net.talbenix.craftalos.program.node.FunDecNode;
import net.talbenix.craftalos.program.node.FunNode;
import net.talbenix.craftalos.program.node.IfNode;
import net.talbenix.craftalos.program.node.IncludeNode;
import net.talbenix.craftalos.program.node.LsNode;
import net.talbenix.craftalos.program.node.LseNode;
import net.talbenix.craftalos.program.node.MulNode;
import net.talbenix.craftalos.program.node.NeqNode;
import net.talbenix.craftalos.program.node.NotNode;
import net.talbenix.craftalos.program.node.NumNode;
import net.talbenix.craftalos.program.node.OrNode;
import net.talbenix.craftalos.program.node.ReturnNode;
import net.talbenix.craftalos.program.node.SetNode;
import net.talbenix.craftalos.program.node.StringNode;
import net.talbenix.craftalos.program.node.SubNode;
import net.talbenix.craftalos.program.node.TopNode;
import net.talbenix.craftalos.program.node.VarDecNode;
import net.talbenix.craftalos.program.node.VarNode;
import net.talbenix.craftalos.program.node.WhileNode;

/*
 * Grammar:
 * program :  top program | EOF
 * top:  include_stmt | typed_fun_dec | typed_var_dec ";"
 * 
 * single (copy parsing, each ";" optional):
 * 		include_stmt ";" | typed_fun_dec | typed_var_dec ";"
 * 		| return_stmt ";" | block | expr ";"
 * 
 * include_stmt:  "#" "include" str
 * 
 * typed_var_dec:  var_dec "=" expr | var_dec | typed_ary_dec
 * typed_ary_dec:  var_dec "[" expr "]"
 * var_dec:  type ident
 * typed_fun_dec:  type ident "(" args ")" stmt
 * args:  single_arg | no_arg
 * single_arg:  var_dec | single_arg "," var_dec
 * no_arg:  NONE
 * 
 * stmt:  block | return_stmt ";" | typed_var_dec ";" | expr ";"
 * block:  if_block | while_block | "{" block_inner "}"
 * 
 * block_inner:  NONE | stmt block_inner
 * 
 * if_block:  "if" "(" expr ")" stmt
 * 			| "if" "(" expr ")" stmt "else" stmt
 * while_block:  "while" "(" expr ")" stmt
 * return_stmt:  "return" expr
 * 
 * expr:  set_cal
 * set_cal:  or_cal | or_cal "=" set_cal
 * or_cal:  and_cal | or_cal "||" and_cal
 * and_cal:  not_cal | and_cal "&&" not_cal
 * not_cal:  eq_cal | "!" eq_cal
 * eq_cal:  rel_cal | eq_cal "==" rel_cal
 * 			| eq_cal "!=" rel_cal
 * rel_cal:  add_cal
 * 			| rel_cal "<" add_cal
 * 			| rel_cal "<=" add_cal
 * 			| rel_cal ">" add_cal
 * 			| rel_cal ">=" add_cal
 * add_cal:  mul_cal
 * 			| add_cal "+" mul_cal
 * 			| add_cal "-" mul_cal
 * mul_cal:  unary
 * 			| mul_cal "*" unary
 * 			| mul_cal "/" unary
 * unary:  term | "+" term | "-" NUM | "-" term
 * term:  "(" expr ")" | method_call | ary_call | var_call | str | NUM
 * 
 * method_call:  ident "(" ")" | ident "(" call_args ")"
 * call_args:  expr | call_args "," expr
 * ary_call:  ident "[" expr "]"
 * var_call:  ident
 */

class ProgramParser extends Parser {
	private ProgramParser(List<Token> list) {
		super(list);
	}
	
	static void parse(List<Token> list, TopNode top) throws CompileException {
		(new ProgramParser(list)).parseProgram(top);
	}
	
	static List<ProgramNode> parseCopy(List<Token> list) throws CompileException {
		return (new ProgramParser(list)).parseIgnorePlace();
	}

	
	/**
	 * Reads single items until the end token, so input holding only the end token yields an empty
	 * list.
	 */
	private List<ProgramNode> parseIgnorePlace() throws CompileException {
		List<ProgramNode> list = new ArrayList<>();
		while(!isEnd()) {
			list.add(parseSingleIgnorePlace());
		}
		return list;
	}
	
	
	/**
	 * Tries the forms in a fixed order: include, typed declaration, return, block, and then an
	 * expression as the fallback.
	 */
	private ProgramNode parseSingleIgnorePlace() throws CompileException {
		if (consume("#")) {
			expect("include");
			// Arguments are evaluated left to right, so getPosition(-2) is taken at the "#" token
			// before expectString moves past the string.
			IncludeNode node = new IncludeNode(null, getPosition(-2), expectString());
			consume(";");
			return node;
		}
		
		String typeName = consumeType();
		if (typeName != null) {
			String name = expectIdent();
			if (consume("(")) {
				return funDec(null, name);
			} else {
				ProgramNode node = varDecOrAryDec(null, name);
				consume(";");
				return node;
			}
		}
		
		if (consume("return")) {
			ReturnNode node = new ReturnNode(null, getPosition(-1));
			node.setChild(expr(null));
			consume(";");
			return node;
		}
		
		ProgramNode node = consumeBlock(null);
		if (node != null) return node;
		
		node = expr(null);
		consume(";");
		return node;
	}
	
	/**
	 * Every non-include item at top level must start with the float type. After the name, "("
	 * selects a function declaration; anything else is a variable or array declaration that needs
	 * a closing ";".
	 */
	private void parseProgram(TopNode top) throws CompileException {
		String name;
		
		while(!isEnd()) {
			if (consume("#")) {
				expect("include");
				top.addChild(new IncludeNode(top, getPosition(-2), expectString()));
				continue;
			}
			
			expectType();
			name = expectIdent();
			if (consume("(")) {
				top.addChild(funDec(top, name));
			} else {
				top.addChild(varDecOrAryDec(top, name));
				expect(";");
			}
		}
	}
	
	
	/**
	 * Called with the cursor just past "(", so getPosition(-2) is the function name. Parameters
	 * are read only when a type follows; each later one must be float plus a name. The body is one
	 * stmt.
	 */
	private FunDecNode funDec(TopNode top, String name) throws CompileException {
		FunDecNode node = new FunDecNode(top, getPosition(-2), name);
		
		String typeName = consumeType();
		if (typeName != null) {
			String valName = expectIdent();
			// Type and name were just consumed, so getPosition(-2) here is the parameter's type
			// token.
			node.addArgument(
				new VarDecNode(node, getPosition(-2), valName)
			);
			
			while(consume(",")) {
				typeName = expectType();
				valName = expectIdent();
				node.addArgument(
					new VarDecNode(node, getPosition(-2), valName)
				);
			}
		}
		
		expect(")");
		node.setChild(stmt(node));
		return node;
	}
	
	/**
	 * A block, if or while is tried first, then return, then a declaration, and otherwise an
	 * expression; every form except the block forms needs a trailing ";".
	 */
	private ProgramNode stmt(ProgramNode parent) throws CompileException {
		ProgramNode node = consumeBlock(parent);
		if (node != null) return node;
		
		if (consume("return")) {
			ReturnNode rtn = new ReturnNode(parent, getPosition(-1));
			rtn.setChild(expr(parent));
			expect(";");
			return rtn;
		}
		
		String typeName = consumeType();
		if (typeName != null) {
			node = varDecOrAryDec(parent, expectIdent());
			expect(";");
			return node;
		}
		
		node = expr(parent);
		expect(";");
		return node;
	}
	
	
	/**
	 * The cursor sits after the name. For float a[10], -1 is "[", -2 is the name and -3 is the
	 * type, so both node kinds are placed at the type token.
	 */
	private ProgramNode varDecOrAryDec(ProgramNode parent, String name) throws CompileException {
		if (consume("[")) {
			AryDecNode ary = new AryDecNode(parent, getPosition(-3), name);
			ary.setChild(expr(ary));
			expect("]");
			return ary;
		}
		
		VarDecNode var = new VarDecNode(parent, getPosition(-2), name);
		if (consume("=")) {
			var.setInit(expr(var));
		}
		return var;
	}
	
	/**
	 * Returns null without consuming anything when "{", if or while is not next, which lets
	 * callers try other forms.
	 */
	private ProgramNode consumeBlock(ProgramNode parent) throws CompileException {
		if (consume("{")) {
			BlockNode block = new BlockNode(parent, getPosition(-1));
			// Statements are read until "}". If the end token comes first, the expression path
			// fails with a parse error.
			while(!consume("}")) {
				block.addChild(stmt(block));
			}
			return block;
		}
		else if (consumeWord("if")) {
			IfNode ifNode = new IfNode(parent, getPosition(-1));
			expect("(");
			ifNode.setCond(expr(ifNode));
			expect(")");
			ifNode.setIf(stmt(ifNode));
			
			// The inner stmt checks for else before it returns, so in nested ifs an else attaches
			// to the nearest if.
			if (consumeWord("else")) {
				ifNode.setElse(stmt(ifNode));
			}
			return ifNode;
		}
		else if (consumeWord("while")) {
			WhileNode whileNode = new WhileNode(parent, getPosition(-1));
			expect("(");
			whileNode.setCond(expr(whileNode));
			expect(")");
			whileNode.setChild(stmt(whileNode));
			return whileNode;
		}
		
		return null;
	}
	
	private ProgramNode expr(ProgramNode parent) throws CompileException {
		ProgramNode node;
		node = setCal(parent);
		return node;
	}
	
	/**
	 * Recursing on the right makes a = b = c build Set(a, Set(b, c)).
	 */
	private ProgramNode setCal(ProgramNode parent) throws CompileException {
		ProgramNode node = orCal(parent);
		
		if (consume("=")) {
			SetNode n = new SetNode(parent, getPosition(-1));
			n.setChildren(node, setCal(parent));
			return n;
		}
		
		return node;
	}
	
	private ProgramNode orCal(ProgramNode parent) throws CompileException {
		ProgramNode node = andCal(parent);
		
		// Wrapping node on each pass turns a || b || c into Or(Or(a, b), c).
		while(true) {
			if (consume("||")) {
				OrNode n = new OrNode(parent, getPosition(-1));
				n.setChildren(node, andCal(parent));
				node = n;
			} else {
				return node;
			}
		}
	}
	
	private ProgramNode andCal(ProgramNode parent) throws CompileException {
		ProgramNode node = notCal(parent);
		
		while(true) {
			if (consume("&&")) {
				AndNode n = new AndNode(parent, getPosition(-1));
				n.setChildren(node, notCal(parent));
				node = n;
			} else {
				return node;
			}
		}
	}
	
	/**
	 * Only one "!" is taken, and its operand is a whole equality, so !a == b negates a == b.
	 */
	private ProgramNode notCal(ProgramNode parent) throws CompileException {
		if (consume("!")) {
			NotNode node = new NotNode(parent, getPosition(-1));
			node.setChild(eqCal(parent));
			return node;
		} else {
			return eqCal(parent);
		}
	}
	
	private ProgramNode eqCal(ProgramNode parent) throws CompileException {
		ProgramNode node = relCal(parent);
		
		while(true) {
			if (consume("==")) {
				EqNode n = new EqNode(parent, getPosition(-1));
				n.setChildren(node, relCal(parent));
				node = n;
			} else if (consume("!=")) {
				NeqNode n = new NeqNode(parent, getPosition(-1));
				n.setChildren(node, relCal(parent));
				node = n;
			} else {
				return node;
			}
		}
	}
	
	private ProgramNode relCal(ProgramNode parent) throws CompileException {
		ProgramNode node = addCal(parent);
		
		// Greater-than reuses the less-than nodes with the operands swapped: a > b becomes Ls(b,
		// a) and a >= b becomes Lse(b, a).
		while(true) {
			if (consume("<")) {
				LsNode ls = new LsNode(parent, getPosition(-1));
				ls.setChildren(node, addCal(parent));
				node = ls;
			} else if (consume("<=")) {
				LseNode l = new LseNode(parent, getPosition(-1));
				l.setChildren(node, addCal(parent));
				node = l;
			} else if (consume(">")) {
				LsNode ls = new LsNode(parent, getPosition(-1));
				ls.setChildren(addCal(parent), node);
				node = ls;
			} else if (consume(">=")) {
				LseNode l = new LseNode(parent, getPosition(-1));
				l.setChildren(addCal(parent), node);
				node = l;
			} else {
				return node;
			}
		}
	}
	
	private ProgramNode addCal(ProgramNode parent) throws CompileException {
		ProgramNode node = mulCal(parent);
		
		while(true) {
			if (consume("+")) {
				AddNode op = new AddNode(parent, getPosition(-1));
				op.setChildren(node, mulCal(parent));
				node = op;
			} else if (consume("-")) {
				SubNode op = new SubNode(parent, getPosition(-1));
				op.setChildren(node, mulCal(parent));
				node = op;
			} else {
				return node;
			}
		}
	}
	
	private ProgramNode mulCal(ProgramNode parent) throws CompileException {
		ProgramNode node = unary(parent);
		
		while(true) {
			if (consume("*")) {
				MulNode op = new MulNode(parent, getPosition(-1));
				op.setChildren(node, unary(parent));
				node = op;
			} else if (consume("/")) {
				DivNode op = new DivNode(parent, getPosition(-1));
				op.setChildren(node, unary(parent));
				node = op;
			} else {
				return node;
			}
		}
	}
	
	private ProgramNode unary(ProgramNode parent) throws CompileException {
		// A minus directly before a number literal folds into the literal text, so -5 becomes
		// NumNode "-5", placed at the minus sign.
		if (consume("-")) {
			String d = consumeNumber();
			
			if (d != null) {
				return new NumNode(parent, getPosition(-2), "-" + d);
			} else {
				// negation of a non-literal is parsed as 0 - term
				SubNode s = new SubNode(parent, getPosition(-1));
				s.setChildren(new NumNode(parent, getPosition(-1), "0"), term(parent));
				return s;
			}
		}
		
		consume("+");
		return term(parent);
	}
	
	/**
	 * Tries "(", an identifier, a string and a number in that order. If none matches,
	 * expectNumberAsString raises the parse error at the current token.
	 */
	private ProgramNode term(ProgramNode parent) throws CompileException {
		ProgramNode node;
		
		if (consume("(")) {
			node = expr(parent);
			expect(")");
			return node;
		}
		
		String name = consumeIdent();
		if (name != null) {
			// An identifier followed by "(" is a call, one followed by "[" is an array access, and
			// any other is a variable reference.
			if (consume("(")) {
				FunNode fun = new FunNode(parent, getPosition(-2), name);
				
				// An empty "()" adds no children; otherwise comma-separated expressions are read
				// up to ")".
				if (!consume(")")) {
					do {
						fun.addChild(expr(parent));
					} while(consume(","));
					
					expect(")");
				}
				return fun;
			} else if (consume("[")) {
				AryNode ary = new AryNode(parent, getPosition(-2), name);
				ary.setChild(expr(parent));
				expect("]");
				return ary;
			} else {
				return new VarNode(parent, getPosition(-1), name);
			}
		}
		
		String str = consumeString();
		if (str != null) {
			return new StringNode(parent, getPosition(-1), str);
		}
		
		// getPosition(0) is read before the number is consumed, so it is the number token itself.
		return new NumNode(parent, getPosition(0), expectNumberAsString());
	}
}
