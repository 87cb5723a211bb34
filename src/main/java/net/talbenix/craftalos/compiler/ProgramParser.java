/*
 * Turns the token list from the tokenizer into a tree of program nodes by recursive descent, with
 * one method per grammar level. parse fills a given top node with includes, function declarations
 * and global variable or array declarations, while parseCopy reads a single construct that has no
 * parent. Statements go through stmt and consumeBlock. Expressions run down a precedence chain
 * from assignment through ||, &&, !, equality, relational, additive and multiplicative operators
 * to unary and term, and each level calls the next tighter one for its operands. All methods share
 * the token cursor kept by the base parser, so each one starts where the previous call left off.
 */
package net.talbenix.craftalos.compiler;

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

class ProgramParser extends Parser {

    private ProgramParser(List<Token> tokens) {
        super(tokens);
    }

    /**
     * プログラムのパースします。
     * @param tokens パース対象のトークン列
     * @param top 出力先のプログラムノード
     * @throws CompileException コンパイルエラー
     */
    static void parse(List<Token> tokens, TopNode top) throws CompileException {
        // A fresh parser is made for each call, so its cursor starts at the first token every
        // time.
        new ProgramParser(tokens).parseProgram(top);

    }

    /**
     * プログラムを未コンパイルの状態でノードにします。
     * @param tokens パース対象のトークン
     * @return プログラムノード
     * @throws CompileException コンパイルエラー
     */
    static ProgramNode parseCopy(List<Token> tokens) throws CompileException {
        return new ProgramParser(tokens).parseIgnorePlace();
    }

    /**
     * Parses one construct without a parent: an include, a function, a variable or array
     * declaration, a block, an if or a while, and otherwise an expression. Unlike stmt and
     * parseProgram, it does not expect a semicolon after a declaration or an expression.
     */
    private ProgramNode parseIgnorePlace() throws CompileException {
        // include文
        if (consume("#")) {
            expect("include");
            return new IncludeNode(null, getPosition(-2), expectString());
        }

        String type = consumeType();
        if (type != null) {
            String ident = expectIdent();
            if (consume("(")) {
                // 関数の定義
                return funDec(null, ident);
            } else {
                return varDecOrAryDec(null, ident);
            }
        }

        ProgramNode block = consumeBlock(null);
        if (block != null) {
            return block;
        }

        return expr(null);
    }

    /**
     * Loops until the tokens run out. At top level it takes #include, and anything else has to
     * begin with a type, which expectType checks. Function declarations need no semicolon because
     * their body is itself a statement, but variable and array declarations do. For example, "int
     * x = 1; int f(int a) return a;" yields a VarDecNode and a FunDecNode under top.
     */
    private void parseProgram(TopNode top) throws CompileException {
        while (!isEnd()) {
            // include文
            if (consume("#")) {
                expect("include");
                top.addChild(new IncludeNode(top, getPosition(-2), expectString()));
                continue;
            }

            // 変数・関数の定義
            expectType();
            String ident = expectIdent();

            if (consume("(")) {
                // 関数の定義
                top.addChild(funDec(top, ident));
            } else {
                // 変数・配列の定義
                top.addChild(varDecOrAryDec(top, ident));
                expect(";");
            }
        }
    }

    /**
     * Called just after the opening parenthesis has been consumed. Each parameter becomes a
     * VarDecNode argument: the parameter's type is read, but only its name is passed on. An empty
     * list such as "f()" finds no type and goes straight to the closing parenthesis. The body is a
     * single statement, usually a block, so "int f(int a) return a;" is also accepted.
     */
    private FunDecNode funDec(TopNode top, String ident) throws CompileException {
        FunDecNode fun = new FunDecNode(top, getPosition(-2), ident);

        String argType = consumeType();
        if (argType != null) {
            String argIdent = expectIdent();
            fun.addArgument(new
                    VarDecNode(fun, getPosition(-2), argIdent));
            while (consume(",")) {
                argType = expectType();
                argIdent = expectIdent();
                fun.addArgument(new
                        VarDecNode(fun, getPosition(-2), argIdent));
            }
        }

        expect(")");

        fun.setChild(stmt(fun));

        return fun;
    }

    /**
     * Tries the forms in a fixed order: block, if or while first, then return, then a declaration
     * led by a type, and last an expression statement. Every form except block, if and while must
     * end with a semicolon here.
     */
    private ProgramNode stmt(ProgramNode parent) throws CompileException {
        ProgramNode node;

        node = consumeBlock(parent);
        if (node != null) {
            return node;
        }

        // return文
        if (consume("return")) {
            // return always takes an expression, and both the ReturnNode and that expression are
            // built with the enclosing parent.
            ReturnNode rtn = new ReturnNode(parent, getPosition(-1));
            rtn.setChild(expr(parent));
            expect(";");
            return rtn;
        }

        // 変数・配列の定義
        String type = consumeType();
        if (type != null) {
            node = varDecOrAryDec(parent, expectIdent());
            expect(";");
            return node;
        }

        // 式文
        node = expr(parent);
        expect(";");
        return node;
    }

    /**
     * Called after the type and name have been consumed. A following "[" makes an array whose size
     * expression sits in brackets, as in "int a[10]". Otherwise it makes a variable with an
     * optional initializer, as in "int x = 3" or "int x". The caller consumes any semicolon.
     */
    private ProgramNode varDecOrAryDec(ProgramNode parent, String ident) throws CompileException {
        // 配列の定義
        if (consume("[")) {
            AryDecNode ary = new AryDecNode(parent, getPosition(-3), ident);
            ary.setChild(expr(ary));
            expect("]");
            return ary;
        }

        // 変数の定義
        VarDecNode var = new VarDecNode(parent, getPosition(-2), ident);
        if (consume("=")) {
            var.setInit(expr(var));
        }
        return var;
    }

    /**
     * Handles the statements that carry their own end: a brace block, if and while. It returns
     * null when none of them starts here, which lets stmt and parseIgnorePlace fall back to other
     * forms.
     */
    private ProgramNode consumeBlock(ProgramNode parent) throws CompileException {
        // ブロック
        if (consume("{")) {
            BlockNode node = new BlockNode(parent, getPosition(-1));
            // Statements are read until the closing brace, so "{}" gives an empty block.
            while (!consume("}")) {
                node.addChild(stmt(node));
            }
            return node;
        }

        // if文
        if (consumeWord("if")) {
            IfNode node = new IfNode(parent, getPosition(-1));

            expect("(");
            node.setCond(expr(node));
            expect(")");

            node.setIf(stmt(node));

            // The inner statement is parsed first, so an else is taken by the nearest if still
            // open. In "if (a) if (b) x; else y;" the else belongs to the inner if.
            if (consumeWord("else")) {
                node.setElse(stmt(node));
            }
            return node;
        }

        // while文
        if (consumeWord("while")) {
            WhileNode node = new WhileNode(parent, getPosition(-1));
            expect("(");
            node.setCond(expr(node));
            expect(")");
            node.setChild(stmt(node));
            return node;
        }

        return null;
    }

    private ProgramNode expr(ProgramNode parent) throws CompileException {
        ProgramNode node = setCal(parent);
        return node;
    }

    /**
     * Assignment recurses on its right side, so it groups to the right: "a = b = 1" becomes a = (b
     * = 1). The left side is whatever orCal returned.
     */
    private ProgramNode setCal(ProgramNode parent) throws CompileException {
        ProgramNode node = orCal(parent);
        if (consume("=")) {
            SetNode set = new SetNode(parent, getPosition(-1));
            set.setChildren(node, setCal(parent));
            return set;
        }
        return node;
    }

    /**
     * Left-associative: each loop makes the tree built so far the left child, so "a || b || c"
     * becomes (a || b) || c. Operator nodes and their operands are all created with the parent
     * passed in, not with the operator node.
     */
    private ProgramNode orCal(ProgramNode parent) throws CompileException {
        ProgramNode node = andCal(parent);
        while (true) {
            if (consume("||")) {
                OrNode or = new OrNode(parent, getPosition(-1));
                or.setChildren(node, andCal(parent));
                node = or;
            } else {
                return node;
            }
        }
    }

    private ProgramNode andCal(ProgramNode parent) throws CompileException {
        ProgramNode node = notCal(parent);
        while (true) {
            if (consume("&&")) {
                AndNode and = new AndNode(parent, getPosition(-1));
                and.setChildren(node, notCal(parent));
                node = and;
            } else {
                return node;
            }
        }
    }

    /**
     * Only one leading "!" is taken, and it covers a whole equality, so "!a == b" means !(a == b).
     */
    private ProgramNode notCal(ProgramNode parent) throws CompileException {
        if (consume("!")) {
            NotNode not = new NotNode(parent, getPosition(-1));
            not.setChild(eqCal(parent));
            return not;
        }
        return eqCal(parent);
    }

    private ProgramNode eqCal(ProgramNode parent) throws CompileException {
        ProgramNode node = relCal(parent);
        while (true) {
            if (consume("==")) {
                EqNode eq = new EqNode(parent, getPosition(-1));
                eq.setChildren(node, relCal(parent));
                node = eq;
            } else if (consume("!=")) {
                NeqNode neq = new NeqNode(parent, getPosition(-1));
                neq.setChildren(node, relCal(parent));
                node = neq;
            } else {
                return node;
            }
        }
    }

    /**
     * Only less-than nodes exist, so ">" and ">=" reuse them with the operands swapped. "a > b"
     * becomes LsNode(b, a), that is b < a, and "a >= b" becomes b <= a.
     */
    private ProgramNode relCal(ProgramNode parent) throws CompileException {
        ProgramNode node = addCal(parent);

        while (true) {
            if (consume("<")) {
                LsNode rel = new LsNode(parent, getPosition(-1));
                rel.setChildren(node, addCal(parent));
                node = rel;
            } else if (consume("<=")) {
                LseNode rel = new LseNode(parent, getPosition(-1));
                rel.setChildren(node, addCal(parent));
                node = rel;
            } else if (consume(">")) {
                LsNode rel = new LsNode(parent, getPosition(-1));
                rel.setChildren(addCal(parent), node);
                node = rel;
            } else if (consume(">=")) {
                LseNode rel = new LseNode(parent, getPosition(-1));
                rel.setChildren(addCal(parent), node);
                node = rel;
            } else {
                return node;
            }
        }
    }

    /**
     * The additive and multiplicative levels use the same left-to-right loop. So "8 - 3 - 1" is (8
     * - 3) - 1, and both bind looser than "*" and "/".
     */
    private ProgramNode addCal(ProgramNode parent) throws CompileException {
        ProgramNode node = mulCal(parent);
        while (true) {
            if (consume("+")) {
                AddNode add = new AddNode(parent, getPosition(-1));
                add.setChildren(node, mulCal(parent));
                node = add;
            } else if (consume("-")) {
                SubNode add = new SubNode(parent, getPosition(-1));
                add.setChildren(node, mulCal(parent));
                node = add;
            } else {
                return node;
            }
        }
    }

    private ProgramNode mulCal(ProgramNode parent) throws CompileException {
        ProgramNode node = unary(parent);
        while (true) {
            if (consume("*")) {
                MulNode mul = new MulNode(parent, getPosition(-1));
                mul.setChildren(node, unary(parent));
                node = mul;
            } else if (consume("/")) {
                DivNode mul = new DivNode(parent, getPosition(-1));
                mul.setChildren(node, unary(parent));
                node = mul;
            } else {
                return node;
            }
        }
    }

    /**
     * A minus directly before a number literal folds into the literal, so "-5" becomes NumNode
     * "-5". Before anything else it becomes a subtraction from zero, so "-x" is 0 - x. A leading
     * "+" is dropped. A binary minus, as in "a - 5", is taken by addCal before this method is
     * reached.
     */
    private ProgramNode unary(ProgramNode parent) throws CompileException {
        if (consume("-")) {
            // -100などは数値の一部分とする。
            String d = consumeNumber();
            if (d != null) {
                return new NumNode(parent, getPosition(-2), "-" + d);
            }

            SubNode sub = new SubNode(parent, getPosition(-1));
            sub.setChildren(
                    new NumNode(parent, getPosition(-1), "0"),
                    term(parent)
            );
            return sub;
        }
        consume("+");
        return term(parent);
    }

    /**
     * Tries, in order, a parenthesized expression, an identifier used as a call, an array element
     * or a variable, a string literal, and last a number. A token that fits none of these ends up
     * at expectNumberAsString.
     */
    private ProgramNode term(ProgramNode parent) throws CompileException {
        // 括弧
        if (consume("(")) {
            ProgramNode node = expr(parent);
            expect(")");
            return node;
        }

        // 変数、関数
        String ident = consumeIdent();
        if (ident != null) {
            // 関数の呼び出し
            if (consume("(")) {
                FunNode fun = new FunNode(parent, getPosition(-2), ident);

                // An empty argument list is allowed. Otherwise the arguments are comma-separated
                // expressions, as in "f(a, b + 1)".
                if (!consume(")")) {
                    do {
                        fun.addChild(expr(parent));
                    } while (consume(","));
                    expect(")");
                }

                return fun;
            }

            // 配列の使用
            if (consume("[")) {
                AryNode ary = new AryNode(parent, getPosition(-2), ident);
                ary.setChild(expr(parent));
                expect("]");
                return ary;
            }

            // 変数の使用
            return new VarNode(parent, getPosition(-1), ident);
        }

        // 文字列
        String s = consumeString();
        if (s != null) {
            return new StringNode(parent, getPosition(-1), s);
        }

        // 数値
        return new NumNode(parent, getPosition(0), expectNumberAsString());
    }

}
